package unnamed;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.Arrays;

import okio.ByteString;

/**
 * Kind 0 pumps the microphone to the media socket (on the send executor) until the call closes;
 * kind 1 releases the call's audio resources (on its own cleanup thread).
 */
public final class CallMediaTask implements Runnable {
    /** 20 ms of 16 kHz mono PCM16. */
    private static final int FRAME_BYTES = 640;

    public final NativeCallSession media;
    public final byte kind;

    public CallMediaTask(NativeCallSession media, byte kind) {
        this.media = media;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            pump();
        } else {
            release();
        }
    }

    /**
     * Frames wait in the bounded outgoing queue while the socket is (re)connecting; when it is
     * full the oldest frame is dropped, so at most 160 ms of speech is held back. While muted,
     * silence is sent in place of the microphone so the stream keeps its timing.
     */
    @SuppressWarnings("unchecked")
    private void pump() {
        AudioRecord recorder = media.recorder;
        try {
            recorder.startRecording();
            // One frame is 16000 samples/s × 0.02 s × 2 bytes = 640 bytes.
            byte[] buffer = new byte[FRAME_BYTES];
            while (!media.closed.get()) {
                int read = recorder.read(buffer, 0, FRAME_BYTES);
                // A negative read is an AudioRecord error code. The pump reports it once and
                // stops.
                if (read < 0) {
                    media.sendError("The microphone stopped during the call.");
                    return;
                }
                // Zero bytes is not an error, so the pump reads again.
                if (read == 0) {
                    continue;
                }
                // Only the bytes read are copied, so a short read gives a short frame and the
                // reused buffer is never queued. When muted, the frame is zero-filled.
                byte[] frame = media.muted ? new byte[read] : Arrays.copyOf(buffer, read);
                // offer fails only while the queue is full. Each failure drops the oldest frame
                // until the new one fits.
                while (!media.outgoing.offer(frame)) {
                    media.outgoing.poll();
                }
                ControlMessageSource socket = media.socket;
                // With the call inactive or no socket, frames stay queued for a later pass.
                if (!media.active || socket == null) {
                    continue;
                }
                Object next;
                // Once a socket is usable, everything held back is sent, oldest first.
                while ((next = media.outgoing.poll()) != null) {
                    socket.send(ByteString.of((byte[]) next));
                }
            }
        } catch (Exception error) {
            // Failures after the call is closed are swallowed, so a finished call raises no error.
            if (!media.closed.get()) {
                media.sendError(error.getMessage() == null ? "The call microphone failed." : error.getMessage());
            }
        }
    }

    private void release() {
        // Each step is guarded on its own so that one failing release cannot skip the rest.
        try {
            media.recorder.stop();
        } catch (Throwable ignored) {
        }
        try {
            media.recorder.release();
        } catch (Throwable ignored) {
        }
        try {
            if (media.echoCanceler != null) {
                media.echoCanceler.release();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (media.noiseSuppressor != null) {
                media.noiseSuppressor.release();
            }
        } catch (Throwable ignored) {
        }
        // The field is cleared before stopping, so readers of playbackTrack see null rather than a
        // released track.
        AudioTrack track = media.playbackTrack;
        media.playbackTrack = null;
        if (track != null) {
            try {
                track.stop();
            } catch (Throwable ignored) {
            }
            try {
                track.release();
            } catch (Throwable ignored) {
            }
        }
        // Frames still queued are dropped and never sent.
        media.outgoing.clear();
    }
}
