package prism4.ai.by.lawestro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CallNotificationHelper;
import unnamed.ClipRecord;
import unnamed.NotificationBuilderCompat;
import unnamed.RecordingPrefs;
import unnamed.SwitchRunnable;
import unnamed.VadEngine;
import unnamed.VadResult;

/**
 * Background speech recording, run as a microphone foreground service. The capture loop
 * reports a failure through {@link #stopWithError(String)}, which records it for the status
 * readers and ends the service.
 *
 * <p>Audio is read as exact 16 kHz mono PCM in 256-sample (16 ms) frames and each frame goes
 * through TEN-VAD. A run of speech becomes one clip: it starts a few frames before the first
 * speech frame, ends after a stretch of silence or at the 600 s limit, and is kept only when it
 * holds at least 10 speech frames. A kept clip is stored as a canonical WAV with its metadata
 * beside it, old clips are pruned, and the new clip is compressed to Ogg Opus where the device can.
 */
public class ForegroundRecordingService extends Service {
    static final String PREFS = "deepresearch.android.background_recording";
    static final String CHANNEL_ID = "deepresearch_microphone_recording";
    static final int NOTIFICATION_ID = 7404;
    static final int FRAME_SAMPLES = 256;
    /** Frames kept from before the first speech frame (160 ms). */
    static final int PRE_ROLL_FRAMES = 10;
    /** Silent frames that end a clip (800 ms). */
    static final int END_SILENCE_FRAMES = 50;
    /** 600 s of 16 ms frames, the longest clip the metadata allows. */
    static final int MAX_CLIP_FRAMES = 37_500;
    /** Fewer speech frames than this and the clip is dropped. */
    static final int MIN_SPEECH_FRAMES = 10;

    /** The open microphone while capturing, else null. */
    public volatile AudioRecord audioRecord;
    volatile boolean capturing;
    Thread captureThread;
    final ExecutorService clipExecutor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (captureThread != null) {
            return START_NOT_STICKY;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, 0);
        try {
            // A foreground start must be answered with startForeground even when nothing is recorded.
            startForegroundNotification();
            // Recording runs only while the user has it switched on; without consent no clips are kept.
            if (!prefs.getBoolean("enabled", false) || prefs.getLong("consent_granted_at", 0L) <= 0L) {
                if (prefs.getLong("consent_granted_at", 0L) <= 0L) {
                    CallNotificationHelper.INSTANCE.removeUnwanted(recordingDirectory());
                }
                prefs.edit().putBoolean("is_recording", false).apply();
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
                return START_NOT_STICKY;
            }
            AudioRecord record = RecordingPrefs.createAudioRecord(this);
            audioRecord = record;
            VadEngine vad;
            try {
                vad = new VadEngine();
            } catch (Throwable failure) {
                releaseRecorder();
                throw failure;
            }
            record.startRecording();
            prefs.edit().putBoolean("is_recording", true).remove("last_error").apply();
            capturing = true;
            Thread thread = new Thread(() -> capture(record, vad), "ForegroundRecording");
            captureThread = thread;
            thread.start();
        } catch (Throwable failure) {
            new SwitchRunnable(this, failure.getMessage(), failure, (byte) 19).run();
        }
        return START_NOT_STICKY;
    }

    void startForegroundNotification() {
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Background recording", NotificationManager.IMPORTANCE_LOW));
        Notification notification = NotificationBuilderCompat.createRecordingNotification(this)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("Prism is listening")
                .setContentText("Speech is being recorded in the background")
                .setCategory("service")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    File recordingDirectory() {
        return new File(getFilesDir(), "microphone_recordings");
    }

    /** The capture loop, on its own thread; a failure is handed to the main thread as kind 19. */
    void capture(AudioRecord record, VadEngine vad) {
        File directory = recordingDirectory();
        SharedPreferences prefs = getSharedPreferences(PREFS, 0);
        ArrayDeque<short[]> preRoll = new ArrayDeque<>();
        Clip clip = null;
        long frameCount = 0;
        try {
            // Leftover partial files and expired clips from an earlier run are cleared first.
            CallNotificationHelper.INSTANCE.listRecordings(directory, System.currentTimeMillis());
            while (capturing) {
                short[] frame = new short[FRAME_SAMPLES];
                int filled = 0;
                while (filled < FRAME_SAMPLES && capturing) {
                    int read = record.read(frame, filled, FRAME_SAMPLES - filled);
                    if (read < 0) {
                        if (!capturing) {
                            break;
                        }
                        throw new IllegalStateException("Android microphone read failed with code " + read + ".");
                    }
                    filled += read;
                }
                if (filled < FRAME_SAMPLES) {
                    break;
                }
                frameCount++;
                // Switching recording off stops the service at the next second of audio.
                if (frameCount % 62 == 0 && !prefs.getBoolean("enabled", false)) {
                    capturing = false;
                    break;
                }
                VadResult result = vad.processFrame(frame);
                if (clip == null) {
                    if (!result.speech) {
                        preRoll.addLast(frame);
                        if (preRoll.size() > PRE_ROLL_FRAMES) {
                            preRoll.removeFirst();
                        }
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    clip = new Clip(directory, now - (long) preRoll.size() * 16L);
                    while (!preRoll.isEmpty()) {
                        clip.append(preRoll.removeFirst(), null);
                    }
                }
                clip.append(frame, result);
                if (clip.frames >= MAX_CLIP_FRAMES || clip.silentFrames >= END_SILENCE_FRAMES) {
                    finishClip(clip, vad.modelVersion, prefs);
                    clip = null;
                }
            }
            if (clip != null) {
                finishClip(clip, vad.modelVersion, prefs);
                clip = null;
            }
        } catch (Throwable failure) {
            if (clip != null) {
                clip.discard();
            }
            if (capturing) {
                capturing = false;
                mainHandler.post(new SwitchRunnable(this, failure.getMessage(), failure, (byte) 19));
            }
        } finally {
            vad.close();
        }
        // A stop asked for by the switch, not by Android, ends the service here.
        if (!prefs.getBoolean("enabled", false)) {
            mainHandler.post(() -> {
                prefs.edit().putBoolean("is_recording", false).apply();
                releaseRecorder();
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            });
        }
    }

    /** Keeps the clip when it holds enough speech: WAV and metadata are finalized, old clips pruned, then it is compressed. */
    void finishClip(Clip clip, String modelVersion, SharedPreferences prefs) throws IOException {
        if (clip.speechFrames < MIN_SPEECH_FRAMES) {
            clip.discard();
            return;
        }
        ClipRecord record = clip.store(modelVersion);
        prefs.edit().putString("last_stored_path", record.getFile().getAbsolutePath()).apply();
        // Pruning runs here, between clips: the listing deletes ".partial" files, so it must not
        // run while a clip is being written.
        CallNotificationHelper.INSTANCE.listRecordings(clip.directory, System.currentTimeMillis());
        clipExecutor.execute(() -> {
            try {
                ClipRecord compressed = CallNotificationHelper.INSTANCE.compressClip(record);
                if (compressed != null && compressed != record) {
                    getSharedPreferences(PREFS, 0).edit()
                            .putString("last_stored_path", compressed.getFile().getAbsolutePath()).apply();
                }
            } catch (Exception e) {
                // The WAV stays as it is when it cannot be compressed.
                Log.w("ForegroundRecording", "Speech clip compression failed", e);
            }
        });
    }

    /** Records the error and that recording stopped, releases the microphone and ends the service. */
    public void stopWithError(String message) {
        getSharedPreferences("deepresearch.android.background_recording", 0).edit()
                .putBoolean("is_recording", false)
                .putString("last_error", message)
                .apply();
        capturing = false;
        releaseRecorder();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void releaseRecorder() {
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            record.release();
        }
    }

    @Override
    public void onDestroy() {
        capturing = false;
        Thread thread = captureThread;
        releaseRecorder();
        if (thread != null) {
            try {
                thread.join(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        getSharedPreferences(PREFS, 0).edit().putBoolean("is_recording", false).apply();
        clipExecutor.shutdown();
        super.onDestroy();
    }

    /** One clip being written: PCM after a 44-byte header that is filled in when the clip ends. */
    static final class Clip {
        final File directory;
        final long startedAt;
        final File wav;
        final File partial;
        final RandomAccessFile output;
        final byte[] buffer = new byte[FRAME_SAMPLES * 2];
        int frames;
        int speechFrames;
        int silentFrames;
        float peakProbability;

        Clip(File directory, long startedAt) throws IOException {
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Unable to create recording directory.");
            }
            this.directory = directory;
            this.startedAt = startedAt;
            this.wav = new File(directory, CallNotificationHelper.createRecordingName(startedAt));
            this.partial = new File(directory, wav.getName() + ".partial");
            this.output = new RandomAccessFile(partial, "rw");
            output.setLength(0L);
            output.write(new byte[44]);
        }

        /** Writes one frame; a null result is a pre-roll frame and counts as silence. */
        void append(short[] frame, VadResult result) throws IOException {
            for (int i = 0; i < frame.length; i++) {
                buffer[i * 2] = (byte) frame[i];
                buffer[i * 2 + 1] = (byte) (frame[i] >> 8);
            }
            output.write(buffer);
            frames++;
            if (result != null && result.speech) {
                speechFrames++;
                silentFrames = 0;
            } else if (result != null) {
                silentFrames++;
            }
            if (result != null && result.probability > peakProbability) {
                peakProbability = result.probability;
            }
        }

        /** Fills in the header, writes the metadata and moves both files to their final names. */
        ClipRecord store(String modelVersion) throws IOException {
            int dataBytes = frames * FRAME_SAMPLES * 2;
            output.seek(0L);
            output.write(wavHeader(dataBytes));
            output.close();
            long samples = (long) frames * FRAME_SAMPLES;
            long durationSeconds = Math.max(1L, (samples + 15_999L) / 16_000L);
            File metadata = new File(directory, wav.getName() + ".json");
            File metadataPartial = new File(directory, metadata.getName() + ".partial");
            ClipRecord record = new ClipRecord(durationSeconds, wav, metadata, peakProbability, startedAt,
                    speechFrames * 16, speechFrames, modelVersion);
            try {
                CallNotificationHelper.writeFileText(metadataPartial, CallNotificationHelper.buildMetadataJson(record).toString());
                // Metadata is finalized before the audio, as compressClip does; an orphaned
                // ".wav.json" is removed by the next listing.
                CallNotificationHelper.finalizeFile(metadataPartial, metadata);
                CallNotificationHelper.finalizeFile(partial, wav);
            } catch (Exception e) {
                CallNotificationHelper.deleteFile(metadataPartial);
                CallNotificationHelper.deleteFile(partial);
                CallNotificationHelper.INSTANCE.deleteClip(record);
                throw e;
            }
            return record;
        }

        void discard() {
            try {
                output.close();
            } catch (IOException ignored) {
                // the file is removed below
            }
            CallNotificationHelper.deleteFile(partial);
        }

        /** The canonical 44-byte header of 16 kHz mono 16-bit PCM with dataBytes of samples. */
        static byte[] wavHeader(int dataBytes) {
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put(new byte[]{'R', 'I', 'F', 'F'});
            header.putInt(dataBytes + 36);
            header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            header.putInt(16);
            header.putShort((short) 1);
            header.putShort((short) 1);
            header.putInt(16_000);
            header.putInt(32_000);
            header.putShort((short) 2);
            header.putShort((short) 16);
            header.put(new byte[]{'d', 'a', 't', 'a'});
            header.putInt(dataBytes);
            return header.array();
        }
    }
}
