package prism4.ai.by.lawestro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.CallNotificationHelper;
import unnamed.ClipRecord;
import unnamed.RecordingPrefs;
import unnamed.VadEngine;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecordingTest {
    private static final String PREFS = "deepresearch.android.background_recording";

    /**
     * Switch and consent are written before the service starts; a null script leaves the
     * microphone as it is.
     */
    private static Host start(String script, boolean enabled) throws Exception {
        Host host = new Host(line -> { });
        host.prefs(PREFS, new JSONObject().put("enabled", enabled).put("consent_granted_at", 1_700_000_000_000L));
        if (script != null) {
            HostAudio.microphone(host.app, new JSONArray(script));
        }
        host.send("service", new Intent().setComponent(new ComponentName(host.app, ForegroundRecordingService.class)));
        return host;
    }

    private static void await(Host host, BooleanSupplier done) throws Exception {
        // Overall limit of 30 seconds; each round pumps the host so posted work runs, and one last
        // pump follows the condition.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            host.pump();
            Thread.sleep(10);
        }
        host.pump();
    }

    @Test
    public void recordsSpeechIntoACompressedClipWithMetadata() throws Exception {
        // 300 ms of silence, 1.2 s of speech and 1 s of silence: 2.5 s of audio in all.
        Host host = start("[[\"silence\",300],[\"speech\",1200],[\"silence\",1000]]", true);
        SharedPreferences prefs = host.app.getSharedPreferences(PREFS, 0);
        assertTrue(prefs.getBoolean("is_recording", false));
        assertEquals("deepresearch_microphone_recording",
                shadowOf(host.service(ForegroundRecordingService.class)).getLastForegroundNotification().getChannelId());
        await(host, () -> prefs.getString("last_stored_path", "").endsWith(".ogg"));

        File ogg = new File(prefs.getString("last_stored_path", null));
        byte[] bytes = Files.readAllBytes(ogg.toPath());
        // Every Ogg page starts with "OggS"; a 27-byte page header plus one segment-table byte
        // puts the Opus ID header at offset 28.
        assertEquals("OggS", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("OpusHead", new String(bytes, 28, 8, StandardCharsets.US_ASCII));
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(ogg + ".json").toPath()), StandardCharsets.UTF_8));
        assertEquals(ogg.getName(), metadata.getString("filename"));
        assertEquals("stand-in-energy-1", metadata.getString("vadModelVersion"));
        // 1.2 s of speech is 75 frames of 16 ms; the clip holds the pre-roll and the closing silence too.
        assertEquals(75, metadata.getInt("speechFrameCount"), 1);
        assertEquals(3, metadata.getLong("durationSeconds"));
        assertEquals(1, CallNotificationHelper.INSTANCE.listRecordings(ogg.getParentFile(), System.currentTimeMillis()).length);
        // No WAV remains once the clip is stored as Ogg.
        assertEquals(0, ogg.getParentFile().list((dir, name) -> name.endsWith(".wav")).length);

        RecordingPrefs.disableRecording(host.app);
        // Turning recording off stops the service; a clean stop leaves last_error unset.
        await(host, () -> host.service(ForegroundRecordingService.class) == null);
        assertFalse(prefs.getBoolean("is_recording", true));
        assertNull(prefs.getString("last_error", null));
    }

    @Test
    public void captureFailuresStopWithTheirError() throws Exception {
        // Speech for 400 ms, then a microphone read fails with code -3 while the clip is being
        // written.
        Host host = start("[[\"speech\",400],[\"error\",-3]]", true);
        SharedPreferences prefs = host.app.getSharedPreferences(PREFS, 0);
        await(host, () -> host.service(ForegroundRecordingService.class) == null);
        // The message carries the read code from the script.
        assertEquals("TEN-VAD microphone capture failed: Android microphone read failed with code -3.", prefs.getString("last_error", null));
        assertFalse(prefs.getBoolean("is_recording", true));
        // The clip being written when the microphone failed is dropped.
        assertArrayEquals(new String[0], new File(host.app.getFilesDir(), "microphone_recordings").list());

        // Without the microphone permission the start itself fails, through the same path.
        shadowOf(host.app).denyPermissions("android.permission.RECORD_AUDIO");
        // The same start again, now without the permission.
        host.send("service", new Intent().setComponent(new ComponentName(host.app, ForegroundRecordingService.class)));
        assertNull(host.service(ForegroundRecordingService.class));
        assertEquals("TEN-VAD microphone capture failed: Microphone permission is missing.", prefs.getString("last_error", null));
    }

    @Test
    public void aStartWithoutConsentRemovesStoredClips() throws Exception {
        Host host = new Host(line -> { });
        File directory = new File(host.app.getFilesDir(), "microphone_recordings");
        assertTrue(directory.mkdirs());
        for (String name : new String[]{"a.wav", "a.wav.json", "b.ogg", "c.partial", "notes.txt"}) {
            assertTrue(new File(directory, name).createNewFile());
        }
        // Enabled but with no consent time stored.
        host.prefs(PREFS, new JSONObject().put("enabled", true));
        HostAudio.microphone(host.app, new JSONArray("[[\"speech\",400]]"));
        host.send("service", new Intent().setComponent(new ComponentName(host.app, ForegroundRecordingService.class)));
        assertNull(host.service(ForegroundRecordingService.class));
        // Clips, their metadata and partial files are removed; notes.txt is left.
        assertArrayEquals(new String[]{"notes.txt"}, directory.list());
        assertFalse(host.app.getSharedPreferences(PREFS, 0).getBoolean("is_recording", true));
    }

    @Test
    public void vadEngineRefusesBadFramesAndUseAfterClose() {
        VadEngine vad = new VadEngine();
        try {
            // A frame must hold exactly 256 samples; 255 is refused.
            vad.processFrame(new short[255]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("TEN-VAD requires 256 PCM samples per frame.", e.getMessage());
        }
        vad.close();
        // A second close does not throw.
        vad.close();
        try {
            vad.processFrame(new short[256]);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("TEN-VAD is closed.", e.getMessage());
        }
    }

    @Test
    public void listingKeepsAtMostNinetySixClipsOfTheLastThreeDays() throws Exception {
        File directory = Files.createTempDirectory("clips").toFile();
        long now = System.currentTimeMillis();
        File[] wavs = new File[100];
        for (int i = 0; i < wavs.length; i++) {
            // Names come from times 400,000,000 ms before now and 1 s apart, so a higher index
            // sorts later by name.
            wavs[i] = clip(new File(directory, CallNotificationHelper.createRecordingName(now - 400_000_000L + i * 1000L)), now);
            // The first clip was saved four days ago, the others three days ago at most.
            assertTrue(wavs[i].setLastModified(i == 0 ? now - 4 * 86_400_000L : now - 259_200_000L));
        }
        // A clip whose metadata no longer checks, a WAV already converted to Ogg, a partial file and orphaned metadata.
        CallNotificationHelper.writeFileText(new File(wavs[1] + ".json"), "{}");
        // An Ogg with the same stem as wavs[2] marks that WAV as converted.
        File converted = clip(new File(directory, wavs[2].getName().replace(".wav", ".ogg")), now);
        assertTrue(new File(directory, "x.wav.partial").createNewFile());
        assertTrue(new File(directory, "gone.wav.json").createNewFile());

        ClipRecord[] kept = CallNotificationHelper.INSTANCE.listRecordings(directory, now);
        // Of 100 WAVs, wavs[0] (too old), wavs[1] (bad metadata) and wavs[2] (converted) drop,
        // leaving 97; the cap of 96 then drops wavs[3], the earliest name.
        assertEquals(96, kept.length);
        // Kept clips run newest first, from wavs[99] down to wavs[4].
        assertEquals(wavs[99], kept[0].getFile());
        assertEquals(wavs[4], kept[95].getFile());
        // The old, the invalid, the converted WAV and the clips past 96 (the earliest by name) go with their metadata.
        for (int i : new int[]{0, 1, 2, 3}) {
            assertFalse(wavs[i].exists() || new File(wavs[i] + ".json").exists());
        }
        assertFalse(converted.exists() || new File(converted + ".json").exists());
        // 96 clips with one metadata file each is 192; the partial file and orphaned metadata are
        // removed too.
        assertEquals(192, directory.list().length);

        CallNotificationHelper.INSTANCE.deleteClip(kept[0]);
        // A deleted clip takes its metadata with it: two files fewer.
        assertEquals(190, directory.list().length);
    }

    private static File clip(File file, long now) throws Exception {
        Files.write(file.toPath(), new byte[100]);
        ClipRecord record = new ClipRecord(1, file, new File(file + ".json"), 0.9f, now, 160, 10, "v1");
        CallNotificationHelper.writeFileText(record.getMetadataFile(), CallNotificationHelper.buildMetadataJson(record).toString());
        return file;
    }
}
