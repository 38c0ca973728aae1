/*
 * Rings for incoming calls, and for a short call-sound test, from a foreground service. Each start
 * intent either adds a call, looked up by key through CallNotificationHelper, to an
 * insertion-ordered map, or sets a test deadline. After that, refreshState runs on the main
 * thread: it drops calls that have vanished, picks one call (or the test) for the foreground
 * notification, reposts the other calls as tagged notifications, schedules the next expiry check,
 * renews a timed wake lock and starts the ringtone and vibration. The static stopRingtone and
 * onDestroy take this state apart, and stopRinging releases the player, vibration and audio focus
 * together.
 */
package prism4.ai.by.lawestro;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import unnamed.DeferredCallRunnable;
import unnamed.AppBroadcastReceiver;
import unnamed.AudioFocusListener;
import unnamed.CallFilterCompat;
import unnamed.CallNotification;
import unnamed.CallNotificationHelper;
import unnamed.PersonCompat;
import unnamed.CallStyleFactory;
import unnamed.ChannelFactory;
import unnamed.CommonUtils;
import unnamed.ErrorListener;
import unnamed.ForegroundCompat;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;
import unnamed.NotificationBuilderCompat;
import unnamed.ContextCompat;
import unnamed.PreparedListener;
import unnamed.RecordingPrefs;
import unnamed.ServiceSupplier;

/** Plays the ringtone and vibration for incoming calls and keeps their notifications in the foreground. */
public final class IncomingCallRingtoneService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this object, so
     * stopRingtone can reach the live service from any thread; volatile makes the latest
     * assignment visible there.
     */
    public static volatile IncomingCallRingtoneService instance;
    /**
     * Main-looper handler: stopRingtone posts its map changes here and the expiry check is
     * scheduled here, so pendingCalls is only touched on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by call key, in insertion order; when the displayed call is gone, refreshState falls
     * back to the first entry here.
     */
    public final LinkedHashMap<String, CallNotification> pendingCalls = new LinkedHashMap<>();
    public final Lazy vibratorProvider = LazyKt.lazy(new ServiceSupplier(this, (byte) 0));
    public final Lazy audioManagerProvider = LazyKt.lazy(new ServiceSupplier(this, (byte) 1));
    public final Lazy notificationManagerProvider = LazyKt.lazy(new ServiceSupplier(this, (byte) 2));
    /**
     * Shared by the media player, the audio focus request and the vibrator, so all three use the
     * ringtone usage.
     */
    public final AudioAttributes ringtoneAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this);
    /**
     * Registered in onCreate for ringer-mode, interruption-filter and notification-policy changes,
     * and unregistered in onDestroy.
     */
    public final AppBroadcastReceiver ringerModeReceiver = new AppBroadcastReceiver(this, (byte) 4);

    public MediaPlayer mediaPlayer;
    public AudioFocusRequest audioFocusRequest;
    public PowerManager.WakeLock wakeLock;
    /**
     * Null until the first startForeground; otherwise 4101 (a call is shown) or 4102 (the test is
     * shown), which tells refreshState whether it must restart the foreground or only repost.
     */
    public Integer foregroundNotificationId;
    public String currentCallId;
    /**
     * Deadline of the call-sound test in epoch milliseconds; 0 or any past time means no test is
     * running.
     */
    public volatile long testExpiresAt;
    public boolean playerActive;
    public boolean playbackPending;
    public boolean hasAudioFocus;
    public boolean vibrating;

    /**
     * Reposted by every refreshState at the earliest pending deadline and removed in onDestroy.
     */
    public final DeferredCallRunnable expiryCheck = new DeferredCallRunnable(this, (byte) 9);

    @Override public final void onCreate() {
        super.onCreate();
        instance = this;
        // Not exported, so only system-protected broadcasts for these actions reach the receiver.
        ContextCompat.registerReceiver(this, ringerModeReceiver, new IntentFilter() {{
            this.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            this.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
            this.addAction(NotificationManager.ACTION_NOTIFICATION_POLICY_CHANGED);
        }}, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every branch that runs to the end calls refreshState, so an intent with no action or an
     * unknown action still refreshes and may stop the service. START_REDELIVER_INTENT has the
     * system resend the last intent if the process is killed.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        final var action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "prism4.ai.by.lawestro.RING_INCOMING_CALL" ->
                    registerIncomingCall(CallNotificationHelper.getCall(this, intent
                            .getStringExtra("prism.call.key")));
                case "prism4.ai.by.lawestro.TEST_CALL_SOUND" -> {
                    // The test is only accepted when no call is active or pending, so it never
                    // masks a real call.
                    if (CallNotificationHelper.listActiveCalls(this).isEmpty() && pendingCalls.isEmpty()) {
                        // A test already running ignores the new request and returns early without
                        // refreshing, so the running test keeps its original deadline.
                        if (this.testExpiresAt > System.currentTimeMillis()) {
                            return START_REDELIVER_INTENT;
                        }
                        final var expiresAt = intent.getLongExtra("prism.call-sound-test.expiresAt", 0L);
                        // Only deadlines within the next five seconds are taken. Example: at now =
                        // 1000, an expiresAt of 4000 is stored, but 7000 (above 6000) or 0 is
                        // ignored, and the refresh that follows then stops the service if nothing
                        // else is pending.
                        if (expiresAt > System.currentTimeMillis() && expiresAt <= System.currentTimeMillis() + 5000L) {
                            this.testExpiresAt = expiresAt;
                        }
                    }
                }
            }
        }
        refreshState();
        return START_REDELIVER_INTENT;
    }

    @Override public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override public final void onDestroy() {
        // Clears the pending expiry check and any stopRingtone posts not yet run, so none of them
        // touches this instance after teardown.
        this.handler.removeCallbacksAndMessages(null);
        unregisterReceiver(this.ringerModeReceiver);
        stopRinging();
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        // The pending calls use tagged notifications (tag = key, id 4101), which are separate from
        // the foreground notification and are not removed by stopping the service.
        for (final var callId : this.pendingCalls.keySet()) {
            this.notificationManager().cancel(callId, 4101);
        }
        this.pendingCalls.clear();
        // A newer instance may already have replaced this one; overwriting it with null would cut
        // stopRingtone off from the live service.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Stops ringing for one call key (or the call-sound test) from any thread: the key leaves the
     * pending calls, its tagged notification is cancelled, and the refresh stops the service when
     * nothing else is left.
     */
    public static void stopRingtone(final String key) {
        final IncomingCallRingtoneService service = instance;
        if (service == null) {
            return;
        }
        service.handler.post(() -> {
            if ("prism.call-sound-test".equals(key)) {
                service.testExpiresAt = 0L;
            } else {
                service.pendingCalls.remove(key);
                service.notificationManager().cancel(key, 4101);
            }
            // The post may run after this service was destroyed or replaced, and refreshing a dead
            // instance would restart foreground work on it.
            if (instance == service) {
                service.refreshState();
            }
        });
    }

    private void registerIncomingCall(final CallNotification call) {
        if (call == null) {
            return;
        }
        // Calls are only registered while a session cookie for the helper's origin holds a session
        // token; a null origin is checked as an empty one.
        final String preference = CallNotificationHelper.getOrigin(this);
        if (!RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(preference == null ? "" : preference))) {
            return;
        }
        if (this.pendingCalls.containsKey(call.key())) {
            // A known call only needs the state refresh done by the caller.
            return;
        }
        // A real call ends any running call-sound test.
        this.testExpiresAt = 0L;
        this.pendingCalls.put(call.key(), call);
    }

    public final void refreshState() {
        // Iterates over a copy of the keys because entries are removed inside the loop. A call no
        // longer found by CallNotificationHelper is dropped and its tagged notification cancelled.
        for (final String callId : CollectionsKt.toList(this.pendingCalls.keySet())) {
            if (CallNotificationHelper.getCall(this, callId) == null) {
                this.pendingCalls.remove(callId);
                this.notificationManager().cancel(callId, 4101);
            }
        }
        final var now = System.currentTimeMillis();
        // Nothing pending and no live test: ringing, the foreground notification and the service
        // all end here, so this branch is how the service stops.
        if (this.pendingCalls.isEmpty() && this.testExpiresAt <= now) {
            stopRinging();
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return;
        }
        // Keeps showing the same call across refreshes while it is pending; otherwise it falls
        // back to the first call in insertion order, or to null when only the test remains.
        final CallNotification display = this.pendingCalls.get(this.currentCallId) == null
                ? CollectionsKt.firstOrNull(this.pendingCalls.values())
                : this.pendingCalls.get(this.currentCallId);
        final int foregroundId = display != null ? 4101 : 4102;
        final Notification foregroundNotification;
        if (display != null) {
            foregroundNotification = NotificationHelper.buildIncomingCallNotification(this, display);
        } else {
            // Request code 4102 together with FLAG_UPDATE_CURRENT reuses one broadcast intent for
            // both the answer and decline actions of the test notification.
            final PendingIntent stopIntent = PendingIntent.getBroadcast(this, 4102,
                    new Intent(this, CallNotificationReceiver.class)
                            .setAction("prism4.ai.by.lawestro.STOP_CALL_SOUND_TEST"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            final PendingIntent openIntent = PendingIntent.getActivity(this, 4102,
                    new Intent(this, MainActivity.class)
                            .setAction("prism4.ai.by.lawestro.STOP_CALL_SOUND_TEST")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            final var builder = new NotificationBuilder(this, "prism.incoming_calls.v1");
            builder.notification.icon = R.drawable.ic_call_notification;
            builder.contentTitle = NotificationBuilder.toCharSequence(this.getString(R.string.call_sound_test_title));
            builder.contentText = NotificationBuilder.toCharSequence(this.getString(R.string.call_sound_test_body));
            builder.category = Notification.CATEGORY_CALL;
            builder.priority = Notification.PRIORITY_MAX;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
            // The test notification also times out after five seconds, the longest window
            // onStartCommand accepts.
            builder.timeoutAfter = 5000L;
            final var caller = new PersonCompat();
            caller.name = this.getString(R.string.call_sound_test_title);
            caller.important = true;
            builder.setStyle(CallStyleFactory.forIncomingCall(caller, stopIntent, stopIntent));
            builder.contentIntent = openIntent;
            builder.setFlag(Notification.FLAG_HIGH_PRIORITY, false);
            builder.localOnly = true;
            final var extras = new Bundle();
            // The key lets the stop receiver identify the test, matching the key that stopRingtone
            // checks.
            extras.putString("prism.call.key", "prism.call-sound-test");
            builder.addExtras(extras);
            foregroundNotification = builder.build();
        }
        // Switching between the call (4101) and test (4102) ids needs the old foreground
        // notification removed before startForeground with the new id. The same id only needs
        // notify, which updates it in place.
        if (this.foregroundNotificationId == null || this.foregroundNotificationId != foregroundId) {
            if (this.foregroundNotificationId != null) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startForeground(this, foregroundId, foregroundNotification);
            } else {
                startForeground(foregroundId, foregroundNotification);
            }
            this.foregroundNotificationId = foregroundId;
        } else {
            this.notificationManager().notify(foregroundId, foregroundNotification);
        }
        // When the displayed call changes, the previously displayed call's tagged notification is
        // cancelled before the new key is stored.
        if (!CommonUtils.areEqual(this.currentCallId, display != null ? display.key() : null)) {
            if (this.currentCallId != null) {
                this.notificationManager().cancel(this.currentCallId, 4101);
            }
            this.currentCallId = display != null ? display.key() : null;
        }
        // The displayed call is shown by the foreground notification, so its own notification is removed.
        if (this.currentCallId != null) {
            this.notificationManager().cancel(this.currentCallId, 4101);
        }
        // Every other pending call keeps its own tagged notification, reposted with fresh content
        // on each refresh.
        for (final var call : this.pendingCalls.values()) {
            if (!call.key().equals(this.currentCallId)) {
                this.notificationManager().notify(call.key(), 4101, NotificationHelper.buildIncomingCallNotification(this, call));
            }
        }
        this.handler.removeCallbacks(this.expiryCheck);
        // Next deadline: the test deadline when no call is pending, otherwise the earliest call
        // expiry; the map is non-empty in that branch, so getAsLong cannot fail. Example: now =
        // 10000 with calls expiring at 13000 and 12000 gives a delay of 2000.
        final long nextExpiryAt = this.pendingCalls.isEmpty()
                ? this.testExpiresAt
                : this.pendingCalls.values().stream().mapToLong(call -> call.expiresAt).min().getAsLong();
        final long delay = nextExpiryAt - now;
        // A deadline already passed (negative delay) runs the check at once instead of being
        // skipped.
        this.handler.postDelayed(this.expiryCheck, Math.max(0L, delay));
        if (this.wakeLock == null) {
            this.wakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Prism:incoming-call");
        }
        // The wake lock is released and reacquired on every refresh so its timeout follows the new
        // deadline. With delay 2000 it is held for 3000 ms; a negative delay such as -4000 gives
        // max(1, -3000), so 1 ms.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (this.wakeLock != null) {
            this.wakeLock.acquire(Math.max(1L, delay + 1000L));
        }
        // Both calls return early when the player already exists or vibration is already on, so
        // repeated refreshes do not restart the sound.
        startRingtone();
        startVibration();
    }

    /**
     * True while the test deadline is in the future, or while any pending call can still be looked
     * up; pending entries alone are not enough.
     */
    public final boolean hasActiveCalls() {
        return this.testExpiresAt > System.currentTimeMillis()
                || this.pendingCalls.values().stream().anyMatch(call -> CallNotificationHelper.getCall(this, call.key()) != null);
    }

    public final void startRingtone() {
        // Skips when nothing should ring, when a player already exists, or while the device is in
        // a phone or VoIP call.
        if (!this.hasActiveCalls() || this.mediaPlayer != null || this.audioManager().getMode() == AudioManager.MODE_IN_CALL
                || this.audioManager().getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        final var channel = this.getSystemService(NotificationManager.class);
        // On Android O and later, the channel the user has actually configured decides whether the
        // call alerts; before O there is no channel and ringing is always allowed.
        final var notificationChannel = this.getNotificationChannel(channel);
        if (this.notificationChannelCanAlert(notificationChannel)) {
            this.prepareAndPlayRingtone(notificationChannel);
        }
    }

    private void prepareAndPlayRingtone(final NotificationChannel notificationChannel) {
        // A null URI means a silent channel (or no default ringtone), so nothing plays.
        final var ringtoneUri = this.getRingtoneUri(notificationChannel);
        if (ringtoneUri == null) {
            return;
        }
        // getDefaultType returns -1 for a URI that is not a default-ringtone alias; such a URI
        // passes directly, while an alias needs a real ringtone set behind it.
        final int type = RingtoneManager.getDefaultType(ringtoneUri);
        if (!this.isSystemRingtoneReachable(type) || !this.isRingAllowedByDnd()) {
            return;
        }
        try {
            final int focusResult;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationBuilderCompat.doNothing();
                // Transient focus with the ringtone attributes; focus changes are delivered on the
                // main handler.
                this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(this.ringtoneAttributes)
                        .setOnAudioFocusChangeListener(this.audioFocusListener, this.handler)
                        .build();
                focusResult = this.audioManager().requestAudioFocus(this.audioFocusRequest);
            } else {
                focusResult = this.audioManager().requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_RING,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // If focus is refused, the built request is dropped so stopRinging does not try to
            // release focus that was never granted.
            this.hasAudioFocus = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (!this.hasAudioFocus) {
                this.audioFocusRequest = null;
                return;
            }
            // playerActive is set before preparing; the prepared and error listeners take over
            // from here.
            this.playerActive = true;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioAttributes(this.ringtoneAttributes);
            this.mediaPlayer.setDataSource(this, ringtoneUri);
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            this.mediaPlayer.setOnErrorListener(new ErrorListener(this));
            // Prepares asynchronously, so playback starts in the prepared listener rather than
            // here.
            this.mediaPlayer.prepareAsync();
        } catch (final Exception exception) {
            Log.w("PrismCalls", "Could not play the incoming call ringtone.", exception);
            // Any failure while building the player or requesting focus releases the partial
            // player and any granted focus.
            this.stopRinging();
        }
    }

    private boolean notificationChannelCanAlert(final NotificationChannel notificationChannel) {
        // Before O there is no channel and this always passes; from O on, a missing channel or one
        // below default importance means no alert.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || notificationChannel != null && notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT;
    }

    private Uri getRingtoneUri(final NotificationChannel notificationChannel) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? notificationChannel != null ? notificationChannel.getSound() : null
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    private boolean isSystemRingtoneReachable(final int ringtoneType) {
        // -1 (not a default alias) passes; otherwise the actual default ringtone of that type must
        // be set.
        return ringtoneType == -1 || RingtoneManager.getActualDefaultRingtoneUri(this, ringtoneType) != null;
    }

    public final void startVibration() {
        // Vibrates only when a call or the test is live, vibration is not already on, the ringer
        // is not silent, the device is not in a call, and Do Not Disturb allows ringing.
        if (this.hasActiveCalls() && !this.vibrating && this.audioManager().getRingerMode() != AudioManager.RINGER_MODE_SILENT
                && this.audioManager().getMode() != AudioManager.MODE_IN_CALL
                && this.audioManager().getMode() != AudioManager.MODE_IN_COMMUNICATION
                && this.isRingAllowedByDnd()) {
            final var notificationChannel = NotificationHelper.createIncomingCallChannel(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || (notificationChannel != null && notificationChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                        && notificationChannel.shouldVibrate())) {
                final long[] vibrationPattern = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null
                        ? notificationChannel.getVibrationPattern()
                        : null;
                // Without a channel pattern, the fallback alternates off and on times in
                // milliseconds: start at once, 400 on, 250 off, 400 on, 1950 off.
                final long[] pattern = vibrationPattern != null ? vibrationPattern : new long[]{0L, 400L, 250L, 400L, 1950L};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) this.vibratorProvider.getValue()).vibrate(NotificationBuilderCompat.createWaveformEffect(pattern), this.ringtoneAttributes);
                } else {
                    ((Vibrator) this.vibratorProvider.getValue()).vibrate(pattern, 0, this.ringtoneAttributes);
                }
                // Set only after vibrating starts, so a skipped path can try again on the next
                // refresh.
                this.vibrating = true;
            }
        }
    }

    /**
     * Safe to call repeatedly: each step checks or resets its own state, and the flags end cleared
     * so startRingtone and startVibration can run again.
     */
    public final void stopRinging() {
        ((Vibrator) this.vibratorProvider.getValue()).cancel();
        this.vibrating = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        this.playbackPending = false;
        this.playerActive = false;
        // Focus is only released when it was granted. A stored request uses the O+ release path;
        // otherwise the listener-based legacy call is used.
        if (this.hasAudioFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.audioFocusRequest != null) {
                NotificationBuilderCompat.releaseAudioFocusRequest(this.audioManager(), this.audioFocusRequest);
            } else {
                this.audioManager().abandonAudioFocus(this.audioFocusListener);
            }
        }
        this.audioFocusRequest = null;
        this.hasAudioFocus = false;
    }

    public final boolean isRingAllowedByDnd() {
        final var notificationManager = this.notificationManager();
        final var interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        // NONE and ALARMS block ringing; ALL and unknown filters allow it.
        final boolean filterAllowed = switch (interruptionFilter) {
            case NotificationManager.INTERRUPTION_FILTER_NONE, NotificationManager.INTERRUPTION_FILTER_ALARMS -> false;
            // Priority mode allows ringing if the call channel may bypass Do Not Disturb, or if
            // (on Android 13+ with contact access) the system call filter matches; any exception
            // from that check counts as not allowed.
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY -> {
                final var callChannel = NotificationHelper.createIncomingCallChannel(this);
                final boolean channelAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && callChannel != null && callChannel.canBypassDnd();
                boolean callerAllowed = false;
                if (!channelAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        callerAllowed = CallFilterCompat.matchesCallFilter(this.notificationManager());
                    } catch (final Throwable throwable) {
                        callerAllowed = false;
                    }
                }
                yield channelAllowed || callerAllowed;
            }
            default -> true;
        };
        return filterAllowed;
    }

    public final NotificationManager notificationManager() {
        return (NotificationManager) this.notificationManagerProvider.getValue();
    }

    public final AudioManager audioManager() {
        return (AudioManager) this.audioManagerProvider.getValue();
    }

    /**
     * Re-creating an existing channel does not override the importance or sound the user has
     * chosen. So the channel read back by id reflects the user's settings, and before O the result
     * is always null.
     */
    private NotificationChannel getNotificationChannel(final NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderCompat.doNothing();
            final var notificationChannel = ChannelFactory.createIncomingCallChannel();
            notificationChannel.setDescription("Telegram and WhatsApp incoming calls");
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? notificationManager.getNotificationChannel("prism.incoming_calls.v1") : null;
    }
}
