package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import okio.ByteString;

import org.json.JSONObject;

/**
 * Events of one native call media socket. Text frames are call events for the web app; binary
 * frames are the far side's audio (16 kHz mono PCM16) for the earpiece. Events of a socket that
 * has since been replaced are ignored.
 */
public final class SocketListener extends ControlMessageSource.Listener {
    public final NativeCallSession media;
    public final CallSession session;

    public SocketListener(NativeCallSession media, CallSession session) {
        this.media = media;
        this.session = session;
    }

    @Override
    public void onOpen(ControlMessageSource webSocket, HttpResponse response) {
        // The socket may open (or fail, see NativeCallSession.onSocketClosed) before connect has stored it: the
        // session's lock waits for that.
        synchronized (media) {
            // A late open from a replaced or closed socket must not mark the current one active or
            // reset its retry count.
            if (media.socket != webSocket || media.closed.get()) {
                return;
            }
            media.active = true;
            // Reset only after a successful open, so reconnect attempts count from zero again.
            media.attempts = 0;
        }
        media.sendConnectionState("connected");
        // A mute set while (re)connecting is sent again; only WhatsApp calls take it remotely.
        if ("whatsapp".equals(session.provider) && media.muted) {
            media.setMuted(true);
        }
    }

    @Override
    public void onMessage(ControlMessageSource webSocket, String text) {
        // Only the socket is checked, not closed, so text events arriving during close still reach
        // the app.
        if (media.socket != webSocket) {
            return;
        }
        media.handleMessage(() -> {
            try {
                media.eventSink.invoke(new JSONObject(text));
            } catch (Exception ignored) {
                // A frame that is not a JSON object carries no call event.
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onMessage(ControlMessageSource webSocket, ByteString bytes) {
        if (media.socket != webSocket || media.closed.get()) {
            return;
        }
        // Created on the first audio frame and kept on the session for the frames that follow.
        AudioTrack track = media.playbackTrack;
        if (track == null) {
            // The buffer is at least 6400 bytes, which is 200 ms: 16000 samples/s x 2 bytes =
            // 32000 bytes/s. A larger platform minimum wins.
            int minimum = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(16000)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build())
                    .setBufferSizeInBytes(Math.max(minimum, 6400))
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            track.play();
            media.playbackTrack = track;
        }
        byte[] pcm = bytes.toByteArray();
        // PCM16 samples are two bytes each, so an odd trailing byte is dropped: 641 bytes write
        // 640.
        track.write(pcm, 0, pcm.length - pcm.length % 2);
    }

    @Override
    public void onClosing(ControlMessageSource webSocket, int code, String reason) {
        // Close code 1000, normal closure, answers the peer's close to finish the closing
        // handshake.
        webSocket.close(1000, null);
        media.onSocketClosed(webSocket, session);
    }

    @Override
    public void onClosed(ControlMessageSource webSocket, int code, String reason) {
        // Closing, closed and failure all end in onSocketClosed, which may therefore run twice for
        // one socket.
        media.onSocketClosed(webSocket, session);
    }

    @Override
    public void onFailure(ControlMessageSource webSocket, Exception error, HttpResponse response) {
        media.onSocketClosed(webSocket, session);
    }
}
