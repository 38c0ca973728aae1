/*
 * Runs one native call over a WebSocket and reports to two callbacks: eventSink receives JSON
 * connection events, and errorSink receives error texts, but only until closed is set. connect
 * opens the socket and records it. onSocketClosed acts only for the recorded socket and schedules
 * reconnects on the single-thread scheduler, where handleMessage also queues its work. The
 * constructor also attaches echo cancellation and noise suppression to the recorder's audio
 * session when the device offers them.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public final class NativeCallSession {
    public final AudioRecord recorder;
    public final AcousticEchoCanceler echoCanceler;
    public final NoiseSuppressor noiseSuppressor;
    public final Function1 eventSink;
    public final Function1 errorSink;
    public final AtomicBoolean closed;
    public final ScheduledExecutorService scheduler;
    public final ExecutorService connectExecutor;
    public final ExecutorService sendExecutor;
    public final ArrayBlockingQueue outgoing;
    public final OkHttpClient client;
    /**
     * Written by connect and cleared by onSocketClosed; it is volatile so that setMuted, which is
     * not synchronized, sees the latest socket.
     */
    public volatile ControlMessageSource socket;
    public volatile AudioTrack playbackTrack;
    public volatile boolean muted;
    public volatile boolean active;
    public CallSession activeCall;
    /**
     * Counts reconnects: 0 means the first connection; onSocketClosed raises it up to 3, and every
     * connection event reports it.
     */
    public int attempts;
    public boolean ready;

    public NativeCallSession(final AudioRecord recorder, final Function1 eventSink, final Function1 errorSink) {
        this.recorder = recorder;
        this.eventSink = eventSink;
        this.errorSink = errorSink;
        this.closed = new AtomicBoolean(false);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.connectExecutor = Executors.newSingleThreadExecutor();
        this.sendExecutor = Executors.newSingleThreadExecutor();
        this.outgoing = new ArrayBlockingQueue(8);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final TimeUnit seconds = TimeUnit.SECONDS;
        // Connect and read time out after 4 seconds, a ping is sent every 15 seconds, and
        // redirects of either scheme are refused.
        builder.connectTimeout(4L, seconds);
        builder.readTimeout(4L, seconds);
        builder.pingInterval(15L, seconds);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        this.client = new OkHttpClient(builder);
        AcousticEchoCanceler canceler = null;
        // Each effect is created only if the device reports it available and creation returns
        // non-null; otherwise the field stays null, so code using echoCanceler or noiseSuppressor
        // must allow null.
        if (AcousticEchoCanceler.isAvailable()) {
            canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
            if (canceler != null) {
                canceler.setEnabled(true);
            }
        }
        this.echoCanceler = canceler;
        NoiseSuppressor suppressor = null;
        if (NoiseSuppressor.isAvailable()) {
            final NoiseSuppressor created = NoiseSuppressor.create(recorder.getAudioSessionId());
            if (created != null) {
                created.setEnabled(true);
                suppressor = created;
            }
        }
        this.noiseSuppressor = suppressor;
    }

    public final synchronized void connect(final CallSession callSession) {
        if (closed.get()) {
            return;
        }
        // The first attempt reports connecting; once any reconnect has been counted it reports
        // reconnecting.
        sendConnectionState(attempts == 0 ? "connecting" : "reconnecting");
        try {
            final ComponentContainer request = new ComponentContainer();
            request.setUrl(new StringBuilder(StringsKt.replace(StringsKt.replace(callSession.serverUrl, "https://", "wss://", false), "http://", "ws://", false)).append(callSession.streamPath()).append("/stream").toString());
            final String cookie = RecordingPrefs.getCookie(callSession.serverUrl);
            // This is thrown inside the try, so the sign-in message reaches errorSink through the
            // catch instead of escaping to the caller.
            if (cookie == null || !RecordingPrefs.hasSessionToken(cookie)) {
                throw new IllegalStateException("Sign in again before using this Android background feature.");
            }
            request.header("Cookie", cookie);
            request.header("Origin", "https://localhost");
            // Storing the socket lets onSocketClosed ignore closes from sockets that a later
            // connect has replaced.
            socket = ControlMessageSource.connect(client, new TaskScheduler(request), new SocketListener(this, callSession));
        } catch (Exception ex) {
            String s;
            // A failure without a message falls back to fixed text, so errorSink gets no null from
            // here.
            if ((s = ex.getMessage()) == null) {
                s = "Unable to connect the native call.";
            }
            sendError(s);
        }
    }

    public final synchronized void onSocketClosed(final ControlMessageSource controlMessageSource, final CallSession callSession) {
        // Only the current socket's close counts; a stale socket or a closed session leaves the
        // state untouched.
        if (socket == controlMessageSource && !closed.get()) {
            active = false;
            socket = null;
            final long[] array = {150L, 500L, 1500L};
            // The delay follows the attempt number: the first retry waits 150 ms, the second 500
            // ms and the third 1500 ms; a fourth close reports the lost connection instead of
            // retrying.
            if (attempts >= 3) {
                sendError("The call connection was lost.");
            } else {
                attempts++;
                scheduler.schedule(new CallAttachTask(this, callSession, (byte) 1), array[attempts - 1], TimeUnit.MILLISECONDS);
            }
        }
    }

    public final void handleMessage(final Function0 resultSupplier) {
        if (closed.get()) {
            return;
        }
        try {
            // Any throwable from submitting, such as a rejection by a shut-down scheduler, is
            // dropped silently.
            scheduler.execute(new ExecuteRunnable(this, resultSupplier, (byte) 8));
        } catch (Throwable ignored) {
        }
    }

    public final void sendConnectionState(final String partialContent) {
        try {
            // The event has the fields type=connection, state and attempt; a JSONException from
            // put is rethrown unchecked.
            final JSONObject put = new JSONObject().put("type", "connection").put("state", partialContent).put("attempt", attempts);
            eventSink.invoke(put);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void sendError(final String s) {
        if (!closed.get()) {
            errorSink.invoke(s);
        }
    }

    public final void setMuted(final boolean muted) {
        try {
            this.muted = muted;
            final CallSession call = activeCall;
            // The mute flag is stored for every call, but a mute message goes over the socket only
            // when the active call's provider equals the fixed provider string and a socket is
            // open.
            if (!CommonUtils.areEqual((call != null) ? call.provider : null, "whatsapp")) {
                return;
            }
            final ControlMessageSource socket = this.socket;
            if (socket != null) {
                final String string = new JSONObject().put("type", "mute").put("muted", muted).toString();
                socket.send(string);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
