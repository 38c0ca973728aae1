package prism4.ai.by.lawestro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import org.json.JSONArray;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's microphone and Opus encoder under Robolectric. The microphone plays the audio it is given as fast as it is
 * read (speech: a 440 Hz tone at about -10 dBFS; silence: zeros; error: the read fails with that code), then keeps
 * delivering silence in real time, as a quiet room would. The encoder stands in for the device's Opus encoder: its
 * output format carries an OpusHead, and each 20 ms input frame comes out as a small packet.
 */
public final class HostAudio {
    /** The audio still to be heard and the read errors to report, of one host's microphone. */
    private final ArrayDeque<short[]> queued = new ArrayDeque<>();
    /**
     * Each error code here pairs with an empty array in queued, which marks where in the audio
     * that error is reported.
     */
    private final ArrayDeque<Integer> errors = new ArrayDeque<>();
    /**
     * One microphone per Application. The same app queues more audio on its existing microphone,
     * and a new app gets a fresh one.
     */
    private static Application host;
    private static HostAudio current;

    private HostAudio() {
    }

    /** Grants the microphone, installs it and the encoder once a host (each test has its own), and queues the script's audio. */
    public static synchronized void microphone(Application app, JSONArray script) throws Exception {
        // The grant is repeated on every call, not only the first for a host.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        if (host != app) {
            host = app;
            HostAudio mic = current = new HostAudio();
            // Registered as a 16 kHz mono Opus encoder, matching the 16-samples-per-millisecond
            // audio below.
            installEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 16_000, 1));
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    // The blocking flag is ignored. A read returns queued audio at once, or paced
                    // silence once the queue is empty.
                    return mic.read(data, offset, size);
                }

                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // The same microphone for readers of bytes (a call's audio): little-endian PCM16.
                    short[] pcm = new short[size / 2];
                    // size / 2 samples fill the bytes. With an odd size, the last byte is left as
                    // it was.
                    int read = mic.read(pcm, 0, pcm.length);
                    for (int i = 0; i < read; i++) {
                        // Low byte first: the sample 0x1234 is written as 0x34 then 0x12.
                        data[offset + 2 * i] = (byte) pcm[i];
                        data[offset + 2 * i + 1] = (byte) (pcm[i] >> 8);
                    }
                    // A negative read is an error code and passes through unchanged. Otherwise the
                    // count is converted from samples to bytes.
                    return read < 0 ? read : read * 2;
                }
            });
        }
        for (int i = 0; i < script.length(); i++) {
            JSONArray part = script.getJSONArray(i);
            String kind = part.getString(0);
            if ("error".equals(kind)) {
                // The empty array keeps the error in order with the audio queued around it.
                current.errors.add(part.getInt(1));
                current.queued.add(new short[0]);
                continue;
            }
            // The part's length is in milliseconds, at 16 samples each: 20 ms gives 320 samples.
            // Silence stays all zeros.
            short[] pcm = new short[part.getInt(1) * 16];
            if ("speech".equals(kind)) {
                for (int s = 0; s < pcm.length; s++) {
                    // An amplitude of 10000 out of 32768 is about -10.3 dBFS.
                    pcm[s] = (short) (10000 * Math.sin(2 * Math.PI * 440 * s / 16000.0));
                }
            }
            current.queued.add(pcm);
        }
    }

    private int read(short[] data, int offset, int size) {
        synchronized (HostAudio.class) {
            short[] head = queued.peek();
            if (head != null && head.length == 0) {
                queued.poll();
                return errors.poll();
            }
            if (head != null) {
                // A read smaller than the clip takes only the front. The rest goes back to the
                // head of the queue, so the order is kept.
                int n = Math.min(size, head.length);
                System.arraycopy(head, 0, data, offset, n);
                queued.poll();
                if (n < head.length) {
                    short[] rest = new short[head.length - n];
                    System.arraycopy(head, n, rest, 0, rest.length);
                    queued.addFirst(rest);
                }
                return n;
            }
        }
        // The sleep is outside the lock, so microphone() can queue more audio while a reader
        // waits.
        try {
            // Silence is paced at one millisecond per 16 samples: 320 samples wait 20 ms. At least
            // 1 ms is waited, so tiny reads cannot spin.
            Thread.sleep(Math.max(1, size / 16));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the reading thread can still see it.
            Thread.currentThread().interrupt();
        }
        // Silence always fills the whole request, so the read never comes up short.
        java.util.Arrays.fill(data, offset, offset + size, (short) 0);
        return size;
    }

    private static void installEncoder(MediaFormat format) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.opus.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).build())
                .build());
        // MediaCodecList keeps the list it first read; it reads it again with the encoder in it.
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        // The 640-byte input buffer holds 320 PCM16 samples, which is one 20 ms frame at 16 kHz.
        // 64 bytes is ample for a 2-byte packet.
        ShadowMediaCodec.addEncoder("host.opus.encoder", new ShadowMediaCodec.CodecConfig(640, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // One packet per 20 ms frame: a TOC byte and the frame's peak level.
                        int peak = 0;
                        while (in.remaining() >= 2) {
                            // Samples are read as little-endian. A frame of the test tone peaks
                            // near 10000.
                            peak = Math.max(peak, Math.abs(in.order(ByteOrder.LITTLE_ENDIAN).getShort()));
                        }
                        // The second byte is the peak's high byte: 10000 >> 8 = 39, and silence
                        // gives 0.
                        out.put((byte) 0x08).put((byte) (peak >> 8));
                    }

                    @Override
                    public void onConfigured(MediaFormat outputFormat, android.view.Surface surface,
                            android.media.MediaCrypto crypto, int flags) {
                        // 19 bytes: the 8-byte magic, then version, channel count, 2-byte
                        // pre-skip, 4-byte input rate, 2-byte gain and 1-byte mapping family.
                        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
                        head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 1)
                                .putShort((short) 312).putInt(16_000).putShort((short) 0).put((byte) 0);
                        // Flipped so readers of csd-0 see the header from byte 0 to byte 19.
                        head.flip();
                        outputFormat.setByteBuffer("csd-0", head);
                    }
                }));
    }
}
