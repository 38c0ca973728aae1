package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import unnamed.DownloadNotifier;
import unnamed.DownloadTarget;
import unnamed.FileInfo;
import unnamed.PluginCall;

@RunWith(RobolectricTestRunner.class)
public class PhoneDownloadsTest {
    /**
     * Host output goes into a list that allows appends from threads other than the test thread
     * while the test reads it.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();

    private PluginCall call(Host host, String method, JSONObject data) throws Exception {
        return host.call("PhoneDownloads", method, data);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Text of the active notification whose title equals the given one, or null when none is
     * posted.
     */
    private static String notified(Host host, String title) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }

    /**
     * Fails the test unless the call was rejected, then returns the rejection message.
     */
    private static String error(PluginCall call) {
        assertTrue("expected a rejection", call.isRejected());
        return call.errorMessage;
    }

    @Test
    public void downloadsAUrlWithThePagesCookies() throws Exception {
        Host host = new Host(out::add);
        try (MockWebServer server = server()) {
            host.signIn(server.url("/").toString(), "dl-user-1");
            // Signing in first gives the download the page's session cookie, which the request
            // check below expects.
            PluginCall call = call(host, "downloadUrl", new JSONObject().put("url", server.url("/files/q3-summary").toString()));
            assertEquals("q3-summary.txt", call.getResult().getString("filename"));
            assertEquals("Quarterly summary.\n", text(host.media.saved("q3-summary.txt")));
            assertEquals("Download complete", notified(host, "q3-summary.txt"));
            // The first recorded request is the download itself; it must carry the backend's
            // session cookie.
            assertTrue(server.takeRequest().getHeaders().get("Cookie").startsWith(backend.Backend.COOKIE_NAME + "="));
        }
    }

    @Test
    public void savesDataThePageHoldsInChunks() throws Exception {
        Host host = new Host(out::add);
        // The announced 11 bytes equal the two chunks: 8 base64 characters decode to 6 bytes, and
        // 8 ending in one "=" to 5.
        PluginCall begun = call(host, "beginFile", new JSONObject().put("filename", "notes").put("mimeType", "text/plain").put("size", 11));
        String id = begun.getResult().getString("id");
        assertFalse(call(host, "appendFile", new JSONObject().put("id", id).put("data", "aGVsbG8g")).isRejected());
        assertFalse(call(host, "appendFile", new JSONObject().put("id", id).put("data", "d29ybGQ=")).isRejected());
        PluginCall finished = call(host, "finishFile", new JSONObject().put("id", id));
        // "notes" has no extension, so ".txt" comes from the text/plain type.
        assertEquals("notes.txt", finished.getResult().getString("filename"));
        assertEquals("hello world", text(host.media.saved("notes.txt")));
        assertEquals("Download complete", notified(host, "notes.txt"));
    }

    @Test
    public void namesFollowTheOfferedNameThenTheHeaderThenTheAddress() {
        // The offered name wins over both the header and the address; it is trimmed and ':' and
        // '?' become '_'.
        FileInfo offered = DownloadNotifier.buildFileInfo(" my:plan?.pdf ", "attachment; filename=\"other.txt\"", "http://h/x.bin", "application/pdf");
        assertEquals("my_plan_.pdf", offered.name);
        assertEquals("application/pdf", offered.mimeType);
        // The percent-encoded UTF-8 filename* value wins over the plain filename in the same
        // header.
        assertEquals("€ rates.txt", DownloadNotifier.buildFileInfo(null,
                "attachment; filename=\"plain.txt\"; filename*=UTF-8''%E2%82%AC%20rates.txt", null, null).name);
        // Escaped quotes inside a quoted filename end up as '_'.
        assertEquals("say _hi_.txt", DownloadNotifier.buildFileInfo(null, "attachment; filename=\"say \\\"hi\\\".txt\"", null, null).name);
        // "inline" names nothing, so the last path segment is percent-decoded with the query
        // dropped, and ".pdf" comes from the type, lowercased and without its parameters.
        FileInfo fromPath = DownloadNotifier.buildFileInfo(null, "inline", "https://h/dir/Quarter%20report?x=1", "Application/PDF; charset=x");
        assertEquals("Quarter report.pdf", fromPath.name);
        assertEquals("application/pdf", fromPath.mimeType);
        // A name of only dots and spaces and an address with an empty path leave the fallback
        // "download".
        FileInfo nothing = DownloadNotifier.buildFileInfo("  ..  ", null, "https://h/", "application/octet-stream");
        assertEquals("download", nothing.name);
        assertEquals("application/octet-stream", nothing.mimeType);
        // A recognised extension decides the type even when another type is given.
        assertEquals("image/png", DownloadNotifier.buildFileInfo("photo.png", null, null, "application/pdf").mimeType);
        // At most 240 UTF-8 bytes: the stem is cut (its dots become spaces) and the short extension kept.
        assertEquals("a b" + "é".repeat(116) + ".pdf", DownloadNotifier.buildFileInfo("a.b" + "é".repeat(200) + ".pdf", null, null, null).name);
    }

    /**
     * /hop/N redirects N more times and then serves a PDF, /nowhere is a 302 without Location,
     * /escape redirects to a file: URL, /gone is 410 and anything else 404.
     */
    private static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getUrl().encodedPath();
                if (path.startsWith("/hop/")) {
                    // Skips the five characters of "/hop/".
                    int left = Integer.parseInt(path.substring(5));
                    return left > 0
                            ? new MockResponse.Builder().code(302).setHeader("Location", "/hop/" + (left - 1)).build()
                            : new MockResponse.Builder().setHeader("Content-Type", "application/pdf").body("%PDF").build();
                }
                if (path.startsWith("/files/")) {
                    return new MockResponse.Builder().setHeader("Content-Type", "text/plain").body("Quarterly summary.\n").build();
                }
                if (path.equals("/nowhere")) {
                    return new MockResponse.Builder().code(302).build();
                }
                if (path.equals("/escape")) {
                    return new MockResponse.Builder().code(301).setHeader("Location", "file:///etc/passwd").build();
                }
                return new MockResponse.Builder().code(path.equals("/gone") ? 410 : 404).body("no").build();
            }
        });
        // Port 0 lets the system pick a free loopback port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    @Test
    public void followsUpToFiveRedirectsCheckingEachTarget() throws Exception {
        Host host = new Host(out::add);
        try (MockWebServer server = server()) {
            PluginCall five = call(host, "downloadUrl", new JSONObject().put("url", server.url("/hop/5").toString()));
            // The name is the last hop's path segment "0" plus ".pdf" from its Content-Type.
            assertEquals("0.pdf", five.getResult().getString("filename"));
            // The first request plus five redirects.
            assertEquals(6, server.getRequestCount());
            assertEquals("%PDF", text(host.media.saved("0.pdf")));
            // /hop/6 needs six redirects, one more than allowed.
            assertEquals("The download redirected too many times.",
                    error(call(host, "downloadUrl", new JSONObject().put("url", server.url("/hop/6").toString()))));
            assertEquals("The download redirect has no destination.",
                    error(call(host, "downloadUrl", new JSONObject().put("url", server.url("/nowhere").toString()))));
            // Each redirect target is checked like a fresh address, so a file: URL is refused with
            // the scheme message.
            assertEquals("Only http and https downloads are supported.",
                    error(call(host, "downloadUrl", new JSONObject().put("url", server.url("/escape").toString()))));
        }
    }

    @Test
    public void refusesBadAddressesAndNon2xxAnswersLeavingNothing() throws Exception {
        Host host = new Host(out::add);
        try (MockWebServer server = server()) {
            assertEquals("The server answered HTTP 404.",
                    error(call(host, "downloadUrl", new JSONObject().put("url", server.url("/missing").toString()))));
            assertEquals("The server answered HTTP 410.",
                    error(call(host, "downloadUrl", new JSONObject().put("url", server.url("/gone").toString()))));
        }
        assertEquals("Missing download address.", error(call(host, "downloadUrl", new JSONObject())));
        assertEquals("The download address is not valid.", error(call(host, "downloadUrl", new JSONObject().put("url", "http://bad host/"))));
        assertEquals("Only http and https downloads are supported.", error(call(host, "downloadUrl", new JSONObject().put("url", "/relative"))));
        // None of the refused downloads left a media row.
        assertTrue(host.media.rows.isEmpty());
    }

    @Test
    public void chunkedSavesKeepToTheAnnouncedSize() throws Exception {
        Host host = new Host(out::add);
        assertEquals("Missing download size.", error(call(host, "beginFile", new JSONObject().put("filename", "x.bin"))));
        String over = call(host, "beginFile", new JSONObject().put("filename", "over.bin").put("size", 3)).getResult().getString("id");
        // "AQIDBA==" decodes to 4 bytes, one over the announced 3.
        assertEquals("The download is larger than announced.", error(call(host, "appendFile", new JSONObject().put("id", over).put("data", "AQIDBA=="))));
        // 5,592,412 base64 characters decode to 4,194,309 bytes, which would also break the
        // announced size; the chunk message wins, so the chunk check comes first.
        assertEquals("The download chunk is too large.", error(call(host, "appendFile",
                new JSONObject().put("id", over).put("data", "A".repeat(5592412)))));
        assertEquals("Missing download ID.", error(call(host, "appendFile", new JSONObject().put("data", "AQ=="))));
        // The rejected appends did not end the save: 2 of the 3 bytes are accepted.
        assertFalse(call(host, "appendFile", new JSONObject().put("id", over).put("data", "AQI=")).isRejected());
        // Finishing with 2 of 3 bytes fails and ends the save, so the next append finds it
        // inactive.
        assertEquals("The download is incomplete.", error(call(host, "finishFile", new JSONObject().put("id", over))));
        assertEquals("This download is no longer active.", error(call(host, "appendFile", new JSONObject().put("id", over).put("data", "Aw=="))));
        assertTrue("the incomplete file is deleted", host.media.rows.isEmpty());

        // A save opens even without a filename.
        String aborted = call(host, "beginFile", new JSONObject().put("size", 1)).getResult().getString("id");
        call(host, "beginFile", new JSONObject().put("filename", "open.bin").put("size", 1));
        assertEquals(2, host.media.rows.size());
        assertFalse(call(host, "abortFile", new JSONObject().put("id", aborted)).isRejected());
        assertEquals(1, host.media.rows.size());
        // Destroying the activity aborts the save still open; its row is polled for up to 5
        // seconds (500 × 10 ms).
        host.controller.pause().stop().destroy();
        for (int i = 0; i < 500 && !host.media.rows.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue("destroy aborts the open save", host.media.rows.isEmpty());
    }

    @Test
    public void belowApi29FilesGetNumberedCopies() {
        int sdk = Build.VERSION.SDK_INT;
        // The level is forced to 28 for the pre-29 file path and restored in finally so later
        // tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            DownloadNotifier store = new DownloadNotifier(org.robolectric.RuntimeEnvironment.getApplication());
            String[] names = new String[3];
            for (int i = 0; i < 3; i++) {
                DownloadTarget target = store.openDownloadTarget(new FileInfo("plan.v1.pdf", "application/pdf"));
                names[i] = target.finish().name;
            }
            // The copy number goes before the last extension only, so "plan.v1" keeps its inner
            // dot.
            assertEquals("plan.v1.pdf plan.v1 (2).pdf plan.v1 (3).pdf", String.join(" ", names));
            DownloadTarget bare = store.openDownloadTarget(new FileInfo("README", "text/plain"));
            // The first README is still open yet already holds its name; with no extension the
            // number goes at the end.
            DownloadTarget copy = store.openDownloadTarget(new FileInfo("README", "text/plain"));
            assertEquals("README (2)", copy.file.getName());
            copy.abort();
            assertFalse("an abort deletes the copy", copy.file.exists());
            // Aborting the copy leaves the first target intact; it finishes under its own name.
            assertEquals("README", bare.finish().name);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
