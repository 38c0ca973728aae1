/*
 * Runs a foreground service that owns the audio of one call. A PREPARE start command checks
 * microphone permission, shows the ongoing notification, starts the audio route controller, wraps
 * a new AudioRecord in a NativeCallSession, takes a partial wake lock and reports the route status
 * through a ResultReceiver. attachSession then hands a signed-in CallSession to that media
 * session, and setSpeakerphone switches the output route. endCall is the one teardown path,
 * reached from the hang-up action, start failures and onDestroy, and the ending flag lets it run
 * only once.
 */
package prism4.ai.by.lawestro;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import unnamed.CallAudioListener;
import unnamed.CallSession;
import unnamed.ForegroundCompat;
import unnamed.AudioRecordFactory;
import unnamed.ControlMessageSource;
import unnamed.IntentExtras;
import unnamed.JSObject;
import unnamed.CallAudioController;
import unnamed.ErrorReporter;
import unnamed.CallMediaTask;
import unnamed.NotificationBuilder;
import unnamed.CallAttachTask;
import unnamed.NativeCallSession;
import unnamed.CommonUtils;
import unnamed.DeferredCallRunnable;
import unnamed.RecordingPrefs;
import unnamed.NotificationBuilderCompat;

public final class OngoingCallService extends Service {
    private static final String ACTION_PREPARE = "prism4.ai.by.lawestro.call.PREPARE";
    private static final String ACTION_STOP = "prism4.ai.by.lawestro.call.STOP";
    /**
     * Notifications are posted on this channel, and NOTIFICATION_ID is shared by startForeground
     * and the later notify so the same notification is replaced.
     */
    private static final String CHANNEL_ID = "prism.ongoing_calls.v1";
    private static final String EXTRA_RESULT = "callResult";
    private static final String EXTRA_SESSION_ID = "callSession";
    private static final int NOTIFICATION_ID = 4102;
    /**
     * The delay, 30 000 ms (30 s), before timeoutRunnable runs after a successful prepare unless
     * attachSession or endCall removes it first.
     */
    private static final long TIMEOUT_MILLIS = 30_000L;
    /**
     * Static callbacks that receive each published state. The copy-on-write set lets publishState
     * iterate while listeners are added or removed, and adding the same function twice keeps one
     * entry.
     */
    public static final CopyOnWriteArraySet<Function1> listeners = new CopyOnWriteArraySet<>();

    public static volatile OngoingCallService instance;
    /**
     * Static, so it keeps the last snapshot after the service has stopped.
     */
    public static JSObject lastState;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Random per service instance; it tags every state snapshot, identifies this instance's stop
     * intents, and its hashCode is the stop PendingIntent request code.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public final DeferredCallRunnable timeoutRunnable = new DeferredCallRunnable(this, (byte) 12);

    public CallAudioController audioRouter;
    public NativeCallSession mediaSession;
    public CallSession session;
    public PowerManager.WakeLock wakeLock;
    public JSONObject lastEvent;
    /**
     * Set once by endCall and never cleared; after that, prepare, attach and speaker requests are
     * refused.
     */
    public boolean ending;
    public boolean muted;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CommonUtils.areEqual(intent != null ? intent.getAction() : null, ACTION_STOP)) {
            // Only a stop intent carrying this instance's sessionId ends the call, so a stale
            // hang-up from an earlier instance is ignored; if nothing is prepared the service
            // still stops itself.
            if (CommonUtils.areEqual(intent.getStringExtra(EXTRA_SESSION_ID), sessionId)) {
                endCall(null, true);
                return START_NOT_STICKY;
            }
            if (mediaSession == null) stopSelf();
            return START_NOT_STICKY;
        }

        // From Android 13 the receiver is read through the IntentExtras helper, while older
        // versions use the untyped getParcelableExtra.
        ResultReceiver result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? (intent != null ? IntentExtras.getResultReceiver(intent) : null)
                : (intent != null ? (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT) : null);
        // A second prepare, a prepare after teardown, or any other action is refused with result
        // code 1; the running call, if any, is left untouched.
        if (mediaSession != null || ending || !CommonUtils.areEqual(intent != null ? intent.getAction() : null, ACTION_PREPARE)) {
            if (result != null) {
                Bundle payload = new Bundle();
                payload.putString("error", "A call is already active or stopped.");
                result.send(1, payload);
            }
            if (mediaSession == null) stopSelf();
            return START_NOT_STICKY;
        }

        try {
            // Permission is checked before the service goes foreground, so a missing grant ends in
            // the catch below with this message.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalStateException("Microphone permission is required.");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                NotificationBuilderCompat.doNothing();
                notificationManager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID,
                        "Ongoing calls",
                        NotificationManager.IMPORTANCE_LOW
                ));
            }
            // Android 11+ and Android 10 start foreground through ForegroundCompat helpers, while
            // older versions call startForeground with NOTIFICATION_ID directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ForegroundCompat.startApi30(this, buildNotification());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startApi29(this, buildNotification());
            } else {
                startForeground(NOTIFICATION_ID, buildNotification());
            }

            CallAudioController audioRouter = new CallAudioController(this);
            audioRouter.startCall();
            // The field is assigned only after startCall returns.
            this.audioRouter = audioRouter;
            AudioRecord record = AudioRecordFactory.create();
            // Until the constructor succeeds, no session owns the recorder, so it is released here
            // before the exception reaches the outer catch.
            try {
                mediaSession = new NativeCallSession(
                    record,
                    new CallAudioListener(this, (byte) 0),
                    new CallAudioListener(this, (byte) 1)
                );
            } catch (Exception error) {
                record.release();
                throw error;
            }
            // A partial wake lock keeps the CPU running with the screen off; endCall releases it.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Prism:ongoing-call");
            lock.acquire();
            wakeLock = lock;
            instance = this;
            // Cancelled by attachSession, so it runs only if no session attaches within
            // TIMEOUT_MILLIS.
            handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
            if (result != null) {
                Bundle payload = new Bundle();
                payload.putString("status", audioRouteState().toString());
                // Code 0 means success, and the payload is the route status rendered as a JSON
                // string.
                result.send(0, payload);
            }
        } catch (Exception error) {
            // Failure replies with code 1 and a fallback message when the exception has none, then
            // tears down whatever was started; notifyPeer is false because no peer is attached
            // yet.
            if (result != null) {
                Bundle payload = new Bundle();
                payload.putString("error", error.getMessage() == null ? "Unable to start Android call audio." : error.getMessage());
                result.send(1, payload);
            }
            endCall(error.getMessage(), false);
        }
        // Every path returns START_NOT_STICKY, so the system does not restart the service with a
        // null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Because endCall returns at once when ending is set, this does nothing after endCall's
        // own stopSelf has led here.
        endCall(null, true);
        super.onDestroy();
    }

    /**
     * Returns null after reporting an error when no prepared media exists, a session is already
     * attached, or the server URL's cookie holds no session token; otherwise returns the new state
     * snapshot.
     */
    public final JSObject attachSession(CallSession incomingSession) {
        if (ending || mediaSession == null || session != null) {
            ErrorReporter.report("Native call audio is unavailable or already attached.");
            return null;
        }
        if (!RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(incomingSession.serverUrl))) {
            ErrorReporter.report("Sign in again before calling.");
            return null;
        }

        // The session is stored and the timeout cancelled before the media-level check, so a
        // refusal below still leaves the session recorded here.
        session = incomingSession;
        handler.removeCallbacks(timeoutRunnable);
        NativeCallSession media = mediaSession;
        if (media.activeCall != null || media.closed.get()) {
            ErrorReporter.report("Native call media is already attached or stopped.");
            return null;
        }
        // activeCall is set before the send and connect tasks are queued, so those tasks can read
        // the attached session.
        media.activeCall = incomingSession;
        media.sendExecutor.execute(new CallMediaTask(media, (byte) 0));
        media.connectExecutor.execute(new CallAttachTask(media, incomingSession, (byte) 0));
        // Reposts the notification so its title becomes the session title.
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
        return buildState();
    }

    public final JSObject setSpeakerphone(boolean enabled) {
        if (ending) {
            ErrorReporter.report("No call is active.");
            return null;
        }
        CallAudioController audioRouter = this.audioRouter;
        if (audioRouter != null) {
            // Locks the controller so route changes do not interleave; the AudioManager is fetched
            // lazily and cached on the controller.
            synchronized (audioRouter) {
                AudioManager audioManager = audioRouter.audioManager;
                if (audioManager == null) {
                    audioManager = (AudioManager) audioRouter.service.getSystemService(AUDIO_SERVICE);
                    audioRouter.audioManager = audioManager;
                }
                if (audioManager == null) {
                    throw new IllegalStateException("Android audio service is unavailable.");
                }
                if (!audioRouter.callActive) {
                    throw new IllegalStateException("No Android call audio route is active.");
                }
                String route;
                if (enabled) {
                    route = "speaker";
                    // Before Android 12 the legacy speakerphone flag is used, and if the system
                    // does not honour it the route is reported as "system".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        audioManager.setSpeakerphoneOn(true);
                        if (!audioManager.isSpeakerphoneOn()) {
                            route = "system";
                        }
                    } else {
                        // From Android 12 the communication-device API is used; with no built-in
                        // speaker present, the current device's route name is reported in place of
                        // "speaker".
                        AudioDeviceInfo speaker = CallAudioController.findDeviceOfType(audioManager, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
                        if (speaker == null) {
                            route = CallAudioController.routeName(audioManager.getCommunicationDevice());
                        } else {
                            // Retry once after clearing the current device; report the actual route if it still fails.
                            boolean selected = audioManager.setCommunicationDevice(speaker);
                            if (!selected) {
                                audioManager.clearCommunicationDevice();
                                selected = audioManager.setCommunicationDevice(speaker);
                            }
                            if (!selected) {
                                route = CallAudioController.routeName(audioManager.getCommunicationDevice());
                            }
                        }
                    }
                } else {
                    // Turning the speaker off hands route selection to the controller's
                    // applyCommunicationDevice, which returns the resulting route name.
                    route = CallAudioController.applyCommunicationDevice(audioManager);
                }
                // The route name is stored on the controller; the status built here is not used,
                // and audioRouteState below builds it again for the return value.
                audioRouter.route = route;
                audioRouter.buildStatus();
            }
        }
        // With no controller present, nothing is changed, but the state is still published and an
        // inactive status with the sessionId is returned.
        publishState();
        return audioRouteState();
    }

    public final void endCall(String error, boolean notifyPeer) {
        if (ending) return;
        ending = true;
        handler.removeCallbacks(timeoutRunnable);
        NativeCallSession callSession = mediaSession;
        // compareAndSet closes the media session exactly once, even if its closed flag could be
        // set from another path.
        if (callSession != null && callSession.closed.compareAndSet(false, true)) {
            ControlMessageSource socket = callSession.socket;
            CallSession attached = callSession.activeCall;
            // A hang-up goes out only when a peer is attached and notifyPeer is set; it is sent on
            // the control socket when that is active and send returns true.
            if (notifyPeer && attached != null
                    && !(callSession.active && socket != null
                    && socket.send("{\"type\":\"hangup\"}"))) {
                // The control channel could not deliver the hang-up, so it is sent on its own thread.
                new Thread(new DeferredCallRunnable(attached, (byte) 2), "prism-call-hangup").start();
            }
            // The socket is detached from the session before being closed with the normal-closure
            // code 1000.
            callSession.active = false;
            callSession.socket = null;
            if (socket != null) {
                socket.close(1000, "Call ended");
            }
            // Failures while stopping the recorder or pausing playback are swallowed so the rest
            // of the teardown still runs.
            try {
                callSession.recorder.stop();
            } catch (Throwable ignored) {
            }
            try {
                AudioTrack track = callSession.playbackTrack;
                if (track != null) track.pause();
            } catch (Throwable ignored) {
            }
            // Pending tasks are cancelled, and the remaining media cleanup runs on its own thread
            // so this method does not block on it.
            callSession.scheduler.shutdownNow();
            callSession.sendExecutor.shutdownNow();
            callSession.connectExecutor.shutdownNow();
            new Thread(new CallMediaTask(callSession, (byte) 1), "prism-call-cleanup").start();
        }
        mediaSession = null;
        try {
            if (audioRouter != null) audioRouter.releaseCall();
        } catch (Throwable ignored) {
        }
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
        try {
            // An error always overwrites lastEvent. Otherwise an "ended" event is made only when a
            // session was attached and the last status is neither "ended" nor "failed". For
            // example, with lastEvent null, contains(null) is false, so the event is written.
            if (error != null) {
                lastEvent = new JSONObject()
                        .put("type", "error")
                        .put("message", error)
                        .put("code", "native_call_failed");
            } else if (!CollectionsKt.listOf(new String[]{"ended", "failed"}).contains(lastEvent != null ? lastEvent.optString("status") : null)
                    && session != null) {
                lastEvent = new JSONObject()
                        .put("type", "ended")
                        .put("provider", session.provider)
                        .put("callId", session.callId)
                        .put("status", "ended")
                        .put("raw", new JSONObject().put("status", "ended").put("mediaState", JSONObject.NULL))
                        .put("reason", JSONObject.NULL)
                        .put("failure", JSONObject.NULL)
                        .put("at", System.currentTimeMillis());
            }
        } catch (JSONException jsonError) {
            // sneakyThrow rethrows the checked JSONException without wrapping it.
            throw sneakyThrow(jsonError);
        }
        // The final snapshot is published before instance is cleared and the notification removed,
        // so listeners see active false together with the closing event.
        publishState();
        if (instance == this) instance = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public final Notification buildNotification() {
        Intent open = new Intent(
                this,
                MainActivity.class
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openIntent = PendingIntent.getActivity(
                this,
                0,
                open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The per-session data URI makes this intent distinct from other instances' stop intents,
        // so FLAG_UPDATE_CURRENT does not overwrite their extras.
        Intent stop = new Intent(this, OngoingCallService.class)
                .setAction(ACTION_STOP)
                .setData(Uri.parse("prism-call://" + sessionId))
                .putExtra(EXTRA_SESSION_ID, sessionId);
        PendingIntent stopIntent = PendingIntent.getService(
                this,
                sessionId.hashCode(),
                stop,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.notification.icon = R.drawable.ic_call_notification;
        // Before attachSession, the title is the starting placeholder; buildNotification is called
        // again after attach to show the session title.
        builder.contentTitle = NotificationBuilder.toCharSequence(session != null ? session.title : "Starting Prism call");
        builder.contentText = NotificationBuilder.toCharSequence(muted ? "Microphone muted" : "Call in progress · Recording");
        builder.category = Notification.CATEGORY_CALL;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.contentIntent = openIntent;
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        builder.addAction(R.drawable.ic_call_notification, stopIntent, "Hang up");
        return builder.build();
    }

    /**
     * Stores the snapshot in the static field first, then passes that same object to each listener
     * in turn.
     */
    public final void publishState() {
        lastState = buildState();
        for (Function1 listener : listeners) {
            listener.invoke(lastState);
        }
    }

    public final JSObject buildState() {
        JSObject state = new JSObject();
        state.putString("sessionId", sessionId);
        state.putString("provider", session != null ? session.provider : null);
        state.putString("callId", session != null ? session.callId : null);
        // Reports active only while no teardown has started and a media session exists, so a
        // stopping call shows false.
        state.putBoolean("active", !ending && mediaSession != null);
        state.putBoolean("muted", muted);
        state.putNested("audioRoute", audioRouteState());
        state.putNested("event", lastEvent);
        return state;
    }

    public final JSObject audioRouteState() {
        CallAudioController audioRouter = this.audioRouter;
        JSObject result;
        if (audioRouter != null) {
            // With a controller present, its status object is reused and tagged with the
            // sessionId; otherwise a minimal inactive status is built.
            result = audioRouter.buildStatus();
        } else {
            result = new JSObject();
            result.putBoolean("active", false);
        }
        result.putString("sessionId", sessionId);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
