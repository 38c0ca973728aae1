/*
 * Runs one of five deferred actions, picked by the kind byte, on whatever thread executes it.
 * Every argument is held in an untyped field and cast back only inside the branch that uses it, so
 * each kind depends on the constructor being given matching types. Kind 0 hands its arguments to
 * the browser plugin. Kind 1 records a failed bundle download, reports stats and an event, and
 * resolves any waiting future. Kind 2 forwards four strings. Kind 3 runs a callback under optional
 * tracing and publishes its outcome. Any other kind runs a shake-menu preview action and then
 * posts follow-up work to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Trace;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import prism4.ai.by.lawestro.AgentBrowserPlugin;

public final class ActionRunnable implements Runnable {

    public final Object owner;

    public final String taskKey;

    public final Object payload;

    public final Object extra;

    public final Object callback;

    /**
     * Selects the branch in run(): values 0 to 3 each have their own case, and any other value
     * falls to the default shake-menu branch.
     */
    public final byte kind;

    public ActionRunnable(Object owner, String taskKey, Object payload, Object extra, Object callback, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.taskKey = taskKey;
        this.payload = payload;
        this.extra = extra;
        this.callback = callback;
    }

    /**
     * Fixes kind at 4 so run() takes the default branch; the extra field is used there as the
     * error-message prefix and the callback field as the dialog to dismiss.
     */
    public ActionRunnable(ee.forgr.capacitor_updater.ShakeMenu owner, ShakeMenuAction payload, String taskKey, String fallback, AlertDialog latch) {
        this.kind = 4;
        this.owner = owner;
        this.payload = payload;
        this.taskKey = taskKey;
        this.extra = fallback;
        this.callback = latch;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AgentBrowserPlugin agentBrowserPlugin = (AgentBrowserPlugin) owner;
                // Passes the fields on unchanged and in order, with payload as the Integer, extra
                // as the Boolean and callback as the call.
                AgentBrowserPlugin.handleScheduledAction(agentBrowserPlugin, taskKey, (Integer) payload, (Boolean) extra, (PluginCall) callback);
                return;
            }
            case 1: {
                CapgoUpdater bundleDeleteTask = (CapgoUpdater) owner;
                String version = (String) payload;
                String error = (String) extra;
                AtomicBoolean notified = (AtomicBoolean) callback;
                Date date = new Date(System.currentTimeMillis());
                // The record is stamped with the current time and ERROR status, and the same
                // object is both saved and handed to any waiting future.
                BundleRecord failedBundle = new BundleRecord(taskKey, version, BundleStatus.ERROR, date, "");
                bundleDeleteTask.saveBundleInfo(failedBundle, taskKey);
                FailureLog.record(bundleDeleteTask.logTarget, taskKey, version);

                HashMap parameters = new HashMap();
                parameters.put("version", version);
                // These two error codes get their own stat in addition to the download_fail stat
                // below, so "low_mem_fail" sends low_mem_fail and then download_fail.
                if ("low_mem_fail".equals(error))
                    bundleDeleteTask.sendStats("low_mem_fail", version);
                if ("insufficient_disk_space".equals(error))
                    bundleDeleteTask.sendStats("insufficient_disk_space", version);
                // A null error still yields an event with "download_fail" as its error value.
                if (error == null)
                    error = "download_fail";
                parameters.put("error", error);
                bundleDeleteTask.sendStats("download_fail", version);
                bundleDeleteTask.emitEvent("downloadFailed", parameters);

                // Removing the entry rather than reading it means a later failure for the same key
                // finds no future and cannot complete it a second time.
                CompletableFuture future = (CompletableFuture) bundleDeleteTask.pendingDownloads.remove(taskKey);
                if (future != null) {
                    future.complete(failedBundle);
                }
                // Without a waiting future, launch listeners are told about the failure directly
                if (!notified.get() && future == null) {
                    BundleRecord currentBundle = bundleDeleteTask.getCurrentBundle();
                    ((LaunchAwareUpdater) bundleDeleteTask).launchNotifier.emitLaunchDownloadReady(currentBundle, "Error downloading file");
                }
                return;
            }
            case 2: {
                EventForwarder forwarder = (EventForwarder) owner;
                String first = (String) payload;
                String second = (String) extra;
                String third = (String) callback;
                forwarder.target.deliver(taskKey, first, second, third);
                return;
            }
            case 3: {
                AsyncCallback callable = (AsyncCallback) payload;
                ResultSink resultSink = (MutableLiveData) extra;
                FutureCompleter completion = (FutureCompleter) callback;
                // The flag is read once, so a begun section is always ended in the finally block
                // even if tracing is switched off meanwhile.
                boolean tracing = RecordingPrefs.isTagEnabled();
                try {
                    if (tracing) {
                        // Trace section names are limited to 127 characters
                        Trace.beginSection(taskKey.length() > 127 ? taskKey.substring(0, 127) : taskKey);
                    }
                    try {
                        // Any Throwable from execute is turned into a FailureOutcome for both the
                        // sink and the completer and is not rethrown.
                        callable.execute();
                        Outcome outcome = PhoneControlKind.COMPLETED;
                        resultSink.set(outcome);
                        completion.onSuccess(outcome);
                    } catch (Throwable failure) {
                        resultSink.set(new FailureOutcome(failure));
                        completion.onFailure(failure);
                    }
                } finally {
                    if (tracing) {
                        Trace.endSection();
                    }
                }
                return;
            }
            default: {
                ee.forgr.capacitor_updater.ShakeMenu updater = (ee.forgr.capacitor_updater.ShakeMenu) owner;
                ShakeMenuAction action = (ShakeMenuAction) payload;
                String errorPrefix = (String) extra;
                AlertDialog dialog = (AlertDialog) callback;
                Activity activity = updater.b;
                try {
                    boolean handled;
                    // Mode 0 leaves the preview session; every other mode reloads it.
                    switch (action.mode) {
                        case 0:
                            handled = action.plugin.previewController.leavePreviewSessionFromShakeMenu();
                            break;
                        default:
                            handled = action.plugin.previewController.reloadPreviewSessionFromShakeMenu();
                            break;
                    }
                    // When the controller reports the action as not handled, a channel-switch task
                    // for taskKey is posted to the UI thread.
                    if (!handled) {
                        activity.runOnUiThread(new ChannelSwitchTask(updater, taskKey, (byte) 1));
                    }
                } catch (Exception failure) {
                    // If the exception has no message, string concatenation appends "null" after
                    // the prefix.
                    updater.f.error(errorPrefix + failure.getMessage());
                    activity.runOnUiThread(new SwitchRunnable(updater, errorPrefix, failure, (byte) 24));
                } finally {
                    // Posted from finally, so the dialog task runs after success, after an
                    // unhandled result and after a caught Exception; an Error still reaches it
                    // before propagating.
                    activity.runOnUiThread(new ExceptionRunnable(updater, dialog, (byte) 4));
                }
                return;
            }
        }
    }
}
