/*
 * Packs a deferred task into one object: a byte code picks the branch in run, a target receives
 * the work, and two argument slots carry its inputs, which run casts back to the types that branch
 * expects. The branches cover agent browser command completion and control messages, showing the
 * soft keyboard, rejecting a call from a broadcast, updater and notification callbacks, transport
 * event scheduling, emoji font loading, Firebase message handling and job completion bookkeeping.
 * Whoever creates an instance must pair each action code with arguments of the matching types, or
 * the casts in run throw ClassCastException. Instances share no state; all mutable state lives in
 * the targets.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.google.firebase.messaging.FirebaseMessagingService;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import prism4.ai.by.lawestro.CallNotificationReceiver;
import prism4.ai.by.lawestro.ForegroundRecordingService;
import prism4.ai.by.lawestro.LocalFilesPlugin;

/* Runs one of several deferred actions, selected by {@code action}. */
public final class SwitchRunnable implements Runnable {
    /**
     * Codes 0 to 25 each have their own case in run, and any other byte value falls to the default
     * dispatch.
     */
    public final byte action;
    /**
     * The receiver of the selected branch's work; its type depends on action.
     */
    public final Object target;
    /**
     * Branch-specific inputs whose types are fixed by the casts in the matching case of run.
     */
    public final Object arg1;
    public final Object arg2;

    public SwitchRunnable(Object target, Object arg1, Object arg2, byte action) {
        this.action = action;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Parameter order differs from the stored slots: the String comes third but lands in arg1, and
     * the second parameter lands in arg2, so (target, x, text) gives arg1 = text and arg2 = x.
     */
    public SwitchRunnable(Object target, Object arg2, String arg1, byte action) {
        this.action = action;
        this.target = target;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    /**
     * Fixes the action to 16 and keeps only the runtime, context and event data that the transport
     * branch reads.
     */
    public SwitchRunnable(TransportRuntime transportRuntime, TransportContext transportContext, EventTransform eventTransform, EventData eventData) {
        this.action = (byte) 16;
        this.target = transportRuntime;
        this.arg1 = transportContext;
        this.arg2 = eventData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // schedule doubles as the ownership flag in case 5, and i is the listener index in case
        // 22.
        boolean schedule = true;
        int i = 0;
        boolean reschedule;
        switch (this.action) {
            case 0:
                BrowserCommands commands = (BrowserCommands) this.target;
                String requestId = (String) this.arg1;
                Throwable error = (Throwable) this.arg2;
                // An error result is delivered only while the request is still active, so a late
                // error for a finished or cancelled request is dropped.
                if (commands.isActive(requestId)) {
                    Pattern pattern = BrowserCommands.REF_PATTERN;
                    commands.finish(requestId, EmojiInitCallback.errorResult(EmojiInitCallback.errorMessage(error)));
                    return;
                }
                return;
            case 1:
                BrowserCommands activeCommands = (BrowserCommands) this.target;
                String activeRequestId = (String) this.arg1;
                Runnable runnable = (Runnable) this.arg2;
                // The deferred step runs only if its request is still active.
                if (activeCommands.isActive(activeRequestId)) {
                    runnable.run();
                    return;
                }
                return;
            case 2:
                IBinder token = (IBinder) this.arg1;
                FocusableInputView rxJavaPlugins = (FocusableInputView) this.target;
                // The keyboard is shown only if the view still holds the same window token, has
                // focus and is attached, so a stale post after focus moved does nothing; flag 1 is
                // InputMethodManager.SHOW_IMPLICIT.
                if (rxJavaPlugins.token == token && rxJavaPlugins.hasFocus() && rxJavaPlugins.isAttachedToWindow()) {
                    ((InputMethodManager) this.arg2).showSoftInput(rxJavaPlugins, 1);
                    return;
                }
                return;
            case 3:
                AgentBrowserPresentation agentBrowserPresentation = (AgentBrowserPresentation) this.target;
                String controlUrl = (String) this.arg1;
                String deviceTicket = (String) this.arg2;
                // Once the surface is invalid, the new control endpoint is ignored and no
                // reconnect happens.
                if (agentBrowserPresentation.surfaceInvalid) {
                    return;
                }
                agentBrowserPresentation.controlUrl = controlUrl;
                agentBrowserPresentation.deviceTicket = deviceTicket;
                agentBrowserPresentation.connectControl();
                return;
            case 4:
                AgentBrowserPresentation presentation = (AgentBrowserPresentation) this.target;
                WebView webView = (WebView) this.arg1;
                View focusTarget = (WebView) this.arg2;
                // WebViews the presentation no longer tracks are ignored. The passed WebView is
                // the default focus target, but the presentation's active view takes over when it
                // is set.
                if (presentation.surfaceInvalid || !presentation.webViews.contains(webView)) {
                    return;
                }
                View view = presentation.activeView;
                if (view != null) {
                    focusTarget = view;
                }
                focusTarget.bringToFront();
                focusTarget.requestFocus();
                return;
            case 5:
                ControlMessageSource controlMessageSource = (ControlMessageSource) this.target;
                AgentBrowserPresentation controlPresentation = (AgentBrowserPresentation) this.arg2;
                String message = (String) this.arg1;
                // Messages from a socket that has since been replaced, or that arrive after the
                // surface became invalid, are dropped.
                if (controlMessageSource != controlPresentation.socket || controlPresentation.surfaceInvalid) {
                    return;
                }
                try {
                    JSONObject payload = new JSONObject(message);
                    String type = payload.optString("type", "");
                    if ("browser.ownership".equals(type)) {
                        // getJSONArray and getLong throw on a missing or mistyped field, which
                        // lands in the catch below and logs an invalid control message.
                        JSONArray owners = payload.getJSONArray("owners");
                        long ttlMs = payload.getLong("ttlMs");
                        // Ownership is applied only for at most 64 owners and a TTL of 1 to 60000
                        // ms. For example, 3 owners with ttlMs 5000 gives setOwnership(true,
                        // 5000), an empty array gives setOwnership(false, 5000), and 65 owners or
                        // a ttlMs of 0 or 60001 is ignored.
                        if (owners.length() <= 64 && 1 <= ttlMs && ttlMs < 60001) {
                            ServiceCallback invertibleRange = controlPresentation.tabStore;
                            if (owners.length() <= 0) {
                                schedule = false;
                            }
                            invertibleRange.setOwnership(schedule, ttlMs);
                            return;
                        }
                        return;
                    }
                    // device.ready needs no handling here; unrecognised types also fall through to
                    // the final return.
                    if ("device.ready".equals(type)) {
                        return;
                    }
                    if ("command.execute".equals(type)) {
                        String commandRequestId = payload.getString("requestId");
                        JSONObject command = payload.optJSONObject("command");
                        // A missing command, and then an active user session on the phone, are
                        // each refused with an ok false result before anything is queued; only the
                        // session refusal is marked retryable.
                        if (command == null) {
                            controlPresentation.sendResult(commandRequestId, new JSONObject().put("ok", false).put("error", "Android browser command is missing."));
                            return;
                        } else if (controlPresentation.sessionId != null) {
                            controlPresentation.sendResult(commandRequestId, new JSONObject().put("ok", false).put("retryable", true).put("error", "The user is controlling Agent Browser on the phone."));
                            return;
                        } else {
                            AgentBrowserPresentation.logInfo("Agent active — controller running on this phone");
                            BrowserCommands executeCommands = controlPresentation.browser;
                            // Otherwise the command is queued on the browser command runner, with
                            // a completion bound to this presentation.
                            executeCommands.enqueue(commandRequestId, command, new CommandCompletion(controlPresentation, (byte) 0));
                            return;
                        }
                    }
                    if ("command.cancel".equals(type)) {
                        BrowserCommands cancelCommands = controlPresentation.browser;
                        // A message without a requestId cancels using an empty string.
                        cancelCommands.cancelCommand(payload.optString("requestId", ""));
                        return;
                    }
                    if ("error".equals(type)) {
                        String errorMessage = payload.optString("message", "Agent Browser connection failed.");
                        AgentBrowserPresentation.logInfo(errorMessage);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AgentBrowserPresentation.logInfo("Agent Browser received an invalid control message.");
                    return;
                }
            case 6:
                Bridge webViewBridge = (Bridge) this.target;
                // Runs the script in the bridge's WebView; arg2 receives the result.
                webViewBridge.webView.evaluateJavascript((String) this.arg1, (ValueCallback) this.arg2);
                return;
            case 7:
                Context context = (Context) this.target;
                CallNotification callNotification = (CallNotification) this.arg1;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.arg2;
                ExecutorService executorService = CallNotificationReceiver.executor;
                try {
                    // The finally block finishes the broadcast's pending result whether or not
                    // rejection succeeds, so the receiver's asynchronous work is always closed; a
                    // rejection failure is only logged.
                    try {
                        CoroutineUtilsHelper.rejectCall(context, callNotification);
                    } catch (Exception e) {
                        Log.w("PrismCalls", "Could not reject the incoming call; its alert was dismissed.");
                    }
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 8:
                // Cases 8 to 13 and 23 forward to static helpers of their plugin, passing the
                // target and the two slots in the order each helper takes; cases 9 and 12 pass
                // arg2 before arg1.
                CapacitorUpdaterPlugin.r((CapacitorUpdaterPlugin) this.target, (PluginCall) this.arg1, (Boolean) this.arg2);
                return;
            case 9:
                CapacitorUpdaterPlugin.W((CapacitorUpdaterPlugin) this.target, (WebView) this.arg2, (String) this.arg1);
                return;
            case 10:
                CapacitorUpdaterPlugin.y((CapacitorUpdaterPlugin) this.target, (String) this.arg1, (PluginCall) this.arg2);
                return;
            case 11:
                CapacitorUpdaterPlugin.c0((CapacitorUpdaterPlugin) this.target, (AtomicReference) this.arg1, (Semaphore) this.arg2);
                return;
            case 12:
                CapacitorUpdaterPlugin.g((CapacitorUpdaterPlugin) this.target, (UpdateRequest) this.arg2, (String) this.arg1);
                return;
            case 13:
                CapacitorUpdaterPlugin.C((CapacitorUpdaterPlugin) this.target, (int[]) this.arg1, (SwitchRunnable) this.arg2);
                return;
            case 14:
                NotificationPlugin notificationPlugin = (NotificationPlugin) this.target;
                // Converts the HashMap into a data object and emits it to the plugin's listeners
                // under the event name in arg1.
                notificationPlugin.plugin.notifyListeners((String) this.arg1, RecordingPrefs.toDataBuilder((HashMap) this.arg2));
                return;
            case 15:
                CapgoUpdater bundleDeleteTask = (CapgoUpdater) this.target;
                String previousId = (String) this.arg1;
                String previousBundle = (String) this.arg2;
                UpdaterLogger updaterLogger = bundleDeleteTask.logger;
                DownloadTask downloadTask = bundleDeleteTask.download;
                // Deletion is skipped with an error when a download is in progress and does not
                // match the previous id.
                if (downloadTask != null && !DownloadUtils.matches(downloadTask, previousId)) {
                    updaterLogger.error("Failed to cancel previous version download before delete");
                    return;
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    Boolean flag = Boolean.TRUE;
                    // Only a result equal to TRUE counts as deleted; false or null logs a warning
                    // that the delete will be retried.
                    if (flag.equals(bundleDeleteTask.removeBundle(previousBundle, flag, false))) {
                        updaterLogger.info("Deleted previous bundle: " + previousId);
                        return;
                    } else {
                        updaterLogger.warn("Previous bundle delete incomplete, will retry: " + previousBundle);
                        return;
                    }
                } catch (IOException e) {
                    // An IOException during removal is logged with the bundle and the exception's
                    // message.
                    updaterLogger.error(StringFormat.joinParts("Failed to delete previous bundle: ", previousBundle, " ").append(e.getMessage()).toString());
                    return;
                }
            case 16:
                TransportRuntime transportRuntime = (TransportRuntime) this.target;
                TransportContext transportContext = (TransportContext) this.arg1;
                String backendName = transportContext.backendName;
                EventData eventData = (EventData) this.arg2;
                Logger logger = TransportRuntime.logger;
                try {
                    // An unregistered backend name is logged and the event dropped; otherwise the
                    // backend prepares the event and a transport job is scheduled. Any exception
                    // during lookup or scheduling is logged, not rethrown.
                    TransportBackend backend = transportRuntime.backends.getBackend(backendName);
                    if (backend == null) {
                        String notRegistered = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(notRegistered);
                        new IllegalArgumentException(notRegistered);
                        return;
                    } else {
                        transportRuntime.scheduler.schedule(new TransportJob(transportRuntime, transportContext, ((EventDecorator) backend).prepare(eventData), (byte) 2));
                        return;
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    return;
                }
            case 17:
                EmojiInitCallback emojiInitCallback = (EmojiInitCallback) this.arg1;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.arg2;
                try {
                    // A device without a font provider throws here. The catch passes the error to
                    // the callback and shuts the executor down, so the pool is not left running.
                    FontProviderResult providerResult = Flags.findProvider((Context) ((EmojiInitTask) this.target).context);
                    if (providerResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    EmojiInitState emojiInitState = providerResult.state;
                    // The executor is installed under the state's lock before the load starts.
                    synchronized (emojiInitState.lock) {
                        emojiInitState.executor = threadPoolExecutor;
                    }
                    providerResult.state.load(new EmojiLoadCallback(emojiInitCallback, threadPoolExecutor));
                    return;
                } catch (Throwable e) {
                    // Catching Throwable means errors as well as exceptions end the initialization
                    // through onFailure.
                    emojiInitCallback.onFailure(e);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 18:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) this.target;
                PendingResultHolder pendingResultHolder = (PendingResultHolder) this.arg2;
                try {
                    // complete(null) runs in finally, so the holder is signalled even when
                    // handling the intent throws.
                    firebaseMessagingService.b((Intent) this.arg1);
                    return;
                } finally {
                    pendingResultHolder.complete(null);
                }
            case 19:
                ForegroundRecordingService foregroundRecordingService = (ForegroundRecordingService) this.target;
                String captureError = (String) this.arg1;
                Throwable captureFailure = (Throwable) this.arg2;
                // Uses the capture error text when there is one, otherwise the failure's simple
                // class name; for example, no text and an IllegalStateException give "TEN-VAD
                // microphone capture failed: IllegalStateException".
                foregroundRecordingService.stopWithError("TEN-VAD microphone capture failed: " + (captureError != null ? captureError : captureFailure.getClass().getSimpleName()));
                return;
            case 20:
                ((LocalFilesPlugin) this.target).openExternalIntent((Intent) this.arg1, (PluginCall) this.arg2);
                return;
            case 21:
                ((MockCordovaWebViewImpl) this.target).h.evaluateJavascript((String) this.arg1, (ValueCallback) this.arg2);
                return;
            case 22:
                Processor jobScheduler = (Processor) this.target;
                JobResult jobResult = (JobResult) this.arg1;
                JobHandle jobHandle = (JobHandle) this.arg2;
                try {
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    // The job's future yields whether to reschedule; an interrupted wait or a
                    // failed future defaults to rescheduling.
                    reschedule = ((Boolean) jobResult.future.get()).booleanValue();
                } catch (InterruptedException | ExecutionException e) {
                    reschedule = true;
                }
                // Under the scheduler lock, the job entry is removed only if it is still this
                // handle, so a newer job registered under the same name is kept. Listeners are
                // then told the key and the reschedule flag, in list order.
                synchronized (jobScheduler.lock) {
                    JobKey jobKey = CommonUtils.keyOf(jobHandle.info);
                    String jobName = jobKey.name;
                    if (jobScheduler.findJob(jobName) == jobHandle) {
                        jobScheduler.removeJob(jobName);
                    }
                    LogFactory.getLogger().info(Processor.TAG, Processor.class.getSimpleName() + " " + jobName + " executed; reschedule = " + reschedule);
                    ArrayList listeners = jobScheduler.listeners;
                    int size = listeners.size();
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((ExecutionListener) listener).onJobDone(jobKey, reschedule);
                    }
                }
                return;
            case 23:
                PushNotificationsPlugin.e((PushNotificationsPlugin) this.target, (PushMessage) this.arg1, (Uri) this.arg2);
                return;
            case 24:
                String messagePrefix = (String) this.arg1;
                Exception failure = (Exception) this.arg2;
                ee.forgr.capacitor_updater.ShakeMenu updater = (ee.forgr.capacitor_updater.ShakeMenu) this.target;
                // The exception's message is appended to the prefix from arg1 and the combined
                // text is passed to g.
                updater.g(new StringBuilder(messagePrefix).append(failure.getMessage()).toString());
                return;
            case 25:
                ((AlertDialog) this.arg1).dismiss();
                ee.forgr.capacitor_updater.ShakeMenu downloadUpdater = (ee.forgr.capacitor_updater.ShakeMenu) this.target;
                downloadUpdater.g("Failed to download update: " + ((Exception) this.arg2).getMessage());
                return;
            default:
                ((Processor) ((MessengerIpcClient) this.target).primary).dispatch((StartStopToken) this.arg1, (SystemHelper) this.arg2);
                return;
        }
    }
}
