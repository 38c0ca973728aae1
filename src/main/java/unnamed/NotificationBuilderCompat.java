/*
 * Static one-call wrappers around newer platform APIs for audio focus, StrictMode, WebView
 * settings, configuration, notifications, vibration, foreground services and java.time. Each
 * method forwards its arguments without adding checks or keeping state.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.webkit.WebSettings;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import prism4.ai.by.lawestro.AgentBrowserService;
import prism4.ai.by.lawestro.ForegroundRecordingService;

public abstract class NotificationBuilderCompat {
    public static void excludeFromAutofill(FocusableInputView focusableInputView) {
        focusableInputView.setImportantForAutofill(8);
    }

    /**
     * Both release methods make the same abandonAudioFocusRequest call; focus is released only
     * when the request passed is the one used to gain it.
     */
    public static void releaseAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static void releaseAudioFocusRequest(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static void enableSafeBrowsing(WebSettings webSettings) {
        webSettings.setSafeBrowsingEnabled(true);
    }

    public static void setColorMode(Configuration configuration, int n) {
        configuration.colorMode = n;
    }

    /**
     * The channel id must match a notification channel already registered with the system, or
     * notifications built here are not shown on platforms that use channels.
     */
    public static Notification.Builder createAgentNotification(AgentBrowserService service) {
        return new Notification.Builder(service, "deepresearch_agent_browser");
    }

    public static VibrationEffect createWaveformEffect(long[] lArray) {
        // Repeat index 0 makes the whole timing pattern loop from its first entry until the
        // vibration is cancelled.
        return VibrationEffect.createWaveform(lArray, 0);
    }

    public static void doNothing() {
    }

    public static Notification.Builder createRecordingNotification(ForegroundRecordingService service) {
        return new Notification.Builder(service, "deepresearch_microphone_recording");
    }

    public static String formatIsoDate(LocalDateTime localDateTime) {
        // ISO_LOCAL_DATE keeps only the year-month-day part and drops the time of day.
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * The service started this way must call startForeground shortly after, or the system stops it
     * with an error.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static OffsetDateTime toUtcDateTime(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }
}
