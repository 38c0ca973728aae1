package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.FileBridgeCommand;
import unnamed.PluginCall;

/** The LocalFiles jobs through the bridge on files each test makes under the phone's shared storage. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {PdfShadow.class, PdfShadow.PdfPageShadow.class})
public class LocalFilesTest {
    // The same refusal covers text saves, binary saves and the bridge's commitFile whenever the
    // file moved on.
    private static final String CHANGED = "The file changed in another application. Reopen it before saving.";
    private static final String U = "/user-phone/";
    private Host host;
    private final java.util.List<String> lines = new java.util.ArrayList<>();
    private String device;
    private File root;

    @Before
    public void start() throws Exception {
        host = new Host(lines::add);
        // Every call carries this id, because a call with another device id is refused (see the
        // stat below).
        device = PhoneControlAccessibilityService.helper.getPhoneDeviceId(host.app);
        root = Environment.getExternalStorageDirectory();
    }

    private static JSONObject json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Arguments come as key, value pairs. An odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private PluginCall call(String method, Object... kv) throws Exception {
        return host.call("LocalFiles", method, json(kv).put("deviceId", device));
    }

    private JSONObject ok(String method, Object... kv) throws Exception {
        PluginCall c = call(method, kv);
        assertFalse(method + ": " + c.errorMessage, c.isRejected());
        return c.getResult();
    }

    private String error(String method, Object... kv) throws Exception {
        PluginCall c = call(method, kv);
        assertTrue(method + " should be refused", c.isRejected());
        return c.errorMessage;
    }

    private Object fs(String op, Object... kv) throws Exception {
        // Bridge operations report refusals as exceptions, not as rejected calls.
        return new FileBridgeCommand(host.app, (byte) 1).runOperation(op, json(kv));
    }

    private String fsError(String op, Object... kv) {
        try {
            fs(op, kv);
        } catch (Exception e) {
            return e.getMessage();
        }
        // Reached only when the operation succeeded.
        throw new AssertionError(op + " should be refused");
    }

    private File put(String rel, String text) throws Exception {
        File file = new File(root, rel);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes("UTF-8")).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String sha(String text) throws Exception {
        // BigInteger drops leading zeros, so %064x pads the digest back to 64 hex digits.
        return String.format("%064x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
    }

    private static String b64(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    private String token(String path) throws Exception {
        return ok("openPreview", "path", path).getString("token");
    }

    private JSONObject fetch(String token, String method, Map<String, String> headers) throws Exception {
        return host.fetch("https://localhost/_prism_local_files_/" + token, method, headers);
    }

    /** begin, write (one chunk), commit of a binary save; returns the commit call. */
    private PluginCall save(String token, String expected, String bytes, String format) throws Exception {
        // The size is the string's length, which equals its byte count only because the test
        // payloads are ASCII.
        ok("beginSaveBytes", "token", token, "expectedSha256", expected, "sizeBytes", bytes.length(), "format", format);
        ok("writeSaveBytes", "token", token, "offset", 0, "contentsBase64", b64(bytes));
        // expectedSha256 is the digest of the file as read, and sha256 is the digest of the new
        // payload.
        return call("commitSaveBytes", "token", token, "expectedSha256", expected, "sizeBytes", bytes.length(), "sha256", sha(bytes));
    }

    @Test
    public void statusTellsDeviceRootAndStorageAccess() throws Exception {
        JSONObject status = ok("getStatus");
        assertEquals(device, status.getString("deviceId"));
        assertEquals("/user-phone", status.getString("root"));
        assertTrue(status.getBoolean("available"));
        host.allFilesAccess(false);
        assertFalse(ok("getStatus").getBoolean("available"));
        assertEquals("Allow all files access for Prism to use User Phone files.", error("list", "path", "/user-phone"));
    }

    @Test
    public void listPagesADirectoryAndStatDescribesAFile() throws Exception {
        put("Docs/a.txt", "a");
        put("Docs/b.txt", "bb");
        put("Docs/c.txt", "ccc");
        // With offset 1 and limit 1 over three files, the page holds b.txt. It is truncated
        // because c.txt remains, and count stays the total, 3.
        JSONObject page = ok("list", "path", U + "Docs/", "offset", 1, "limit", 1);
        assertEquals(3, page.getInt("count"));
        assertTrue(page.getBoolean("truncated"));
        assertEquals(U + "Docs/b.txt", page.getJSONArray("entries").getJSONObject(0).getString("path"));
        assertEquals(3, ok("stat", "path", U + "Docs/c.txt").getLong("size"));
        assertEquals("The file belongs to a different device.", host.call("LocalFiles", "stat", json("deviceId", "other", "path", U + "Docs/c.txt")).errorMessage);
    }

    @Test
    public void openExternalStartsAViewerThroughTheFileProvider() throws Exception {
        put("Docs/view.pdf", "%PDF");
        ok("openExternal", "path", U + "Docs/view.pdf");
        assertTrue(lines.contains(json("activity", null, "action", Intent.ACTION_VIEW, "data", "content://prism4.ai.by.lawestro.fileprovider/external/Docs/view.pdf").toString()));
        // Once activities are checked, nothing resolves the viewer intent, so the same request is
        // refused.
        shadowOf(host.app).checkActivities(true);
        assertEquals("No installed application can open this file.", error("openExternal", "path", U + "Docs/view.pdf"));
    }

    @Test
    public void previewIsServedWithRangesAndSafeHeadersUntilClosed() throws Exception {
        put("Docs/page.html", "<p>hello</p>");
        String token = token(U + "Docs/page.html");
        JSONObject whole = fetch(token, "GET", Map.of());
        assertEquals(200, whole.getInt("status"));
        assertEquals("<p>hello</p>", whole.getString("body"));
        JSONObject headers = whole.getJSONObject("headers");
        assertEquals("no-store", headers.getString("Cache-Control"));
        assertEquals("nosniff", headers.getString("X-Content-Type-Options"));
        assertTrue(headers.getString("Content-Security-Policy").startsWith("sandbox;"));
        assertEquals(403, fetch(token, "POST", Map.of()).getInt("status"));
        ok("closePreview", "token", token);
        assertEquals(404, fetch(token, "GET", Map.of()).getInt("status"));
        // Two /Type /Page objects, so page index 1 is shown as "2 / 2" and links back to page 0.
        put("Docs/two.pdf", "%PDF-1.4 1 0 obj<</Type /Pages>> 2 0 obj<</Type /Page>> 3 0 obj<</Type /Page>>");
        String pdf = token(U + "Docs/two.pdf");
        JSONObject viewer = fetch(pdf + "?page=1", "GET", Map.of());
        assertEquals(200, viewer.getInt("status"));
        assertTrue(viewer.getString("body").contains("2 / 2"));
        assertTrue(viewer.getString("body").contains(pdf + "?page=0"));
        assertEquals("image/png", fetch(pdf + "?page=0&image=1", "GET", Map.of()).getJSONObject("headers").optString("Content-Type", "image/png"));
        assertEquals(200, fetch(pdf + "?page=0&image=1", "GET", Map.of()).getInt("status"));
    }

    @Test
    public void textIsSavedOnlyOverTheTextItWasReadFrom() throws Exception {
        File file = put("Docs/notes.md", "first");
        String token = token(U + "Docs/notes.md");
        assertEquals("first", ok("readText", "token", token).getString("contents"));
        ok("saveText", "token", token, "contents", "second");
        assertEquals("second", read(file));
        ok("saveText", "token", token, "contents", "third");
        // The file is changed behind the token after its last save, so the next save no longer
        // matches it.
        Files.write(file.toPath(), "edited elsewhere".getBytes("UTF-8"));
        assertEquals(CHANGED, error("saveText", "token", token, "contents", "lost"));
        assertEquals("edited elsewhere", read(file));
        // No backup or staging file is left beside the saved file.
        assertEquals(1, file.getParentFile().list().length);
    }

    @Test
    public void binarySaveReplacesALocalFileAndAProviderDocument() throws Exception {
        File file = put("Docs/report.docx", "PK old");
        String token = token(U + "Docs/report.docx");
        // Offset 3 with length 3 of the 6-byte "PK old" gives "old" and reaches the end.
        JSONObject chunk = ok("readBytes", "token", token, "offset", 3, "length", 3);
        assertEquals(b64("old"), chunk.getString("contentsBase64"));
        assertTrue(chunk.getBoolean("eof"));
        assertFalse(save(token, sha("PK old"), "PK new bytes", "docx").isRejected());
        assertEquals("PK new bytes", read(file));
        assertEquals(1, file.getParentFile().list().length);

        Uri doc = host.documents.put("deck.pptx", "PK slides".getBytes("UTF-8"));
        String docToken = token(doc.toString());
        PluginCall commit = save(docToken, sha("PK slides"), "PK new slides", "pptx");
        assertEquals(sha("PK new slides"), commit.getResult().getString("sha256"));
        assertEquals("PK new slides", read(host.documents.file(doc)));
        // After a commit, neither the recovery directory nor the cache keeps a journal, backup or
        // stage.
        assertEquals(0, new File(host.app.getFilesDir(), "prism4-local-binary-recovery").list().length);
        assertEquals(0, host.app.getCacheDir().list((dir, name) -> name.startsWith("prism4-binary-")).length);
    }

    @Test
    public void createdDocumentIsPublishedOnceAndARetryCountsAsDone() throws Exception {
        new File(root, "Out").mkdirs();
        // Index 3 is the name and index 9 is the contents. The edits below change only those.
        Object[] args = {"path", U + "Out", "name", "memo.pdf", "mimeType", "application/pdf", "operationId", "0123456789abcdef01", "contentsBase64", b64("%PDF-1.7")};
        JSONObject created = ok("createFileBytes", args);
        assertEquals(U + "Out/memo.pdf", created.getJSONObject("target").getString("path"));
        assertEquals(sha("%PDF-1.7"), created.getString("sha256"));
        // A retry with the same operationId and contents returns the same digest and makes no
        // second file.
        assertEquals(created.getString("sha256"), ok("createFileBytes", args).getString("sha256"));
        // Different contents under the same name count as a clash, not a retry.
        args[9] = b64("%PDF-other");
        assertEquals("A file with that name already exists.", error("createFileBytes", args));
        // Only the four listed formats may be created.
        args[3] = "memo.txt";
        assertEquals("Only .docx, .xlsx, .pptx, and .pdf files can be created here.", error("createFileBytes", args));
        assertEquals(1, new File(root, "Out").list().length);
    }

    @Test
    public void pickedDocumentIsReturnedToThePage() throws Exception {
        Uri doc = host.documents.put("picked.xlsx", "PK".getBytes("UTF-8"));
        PluginCall pick = call("pickFiles");
        // The pick stays open until the picker activity returns.
        assertFalse(pick.isSettled());
        host.activityResult(android.app.Activity.RESULT_OK, new Intent().setData(doc).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        JSONObject file = pick.getResult().getJSONArray("files").getJSONObject(0);
        assertEquals(doc.toString(), file.getString("path"));
        assertEquals(device, file.getString("deviceId"));
        PluginCall cancelled = call("pickFiles");
        host.activityResult(android.app.Activity.RESULT_CANCELED, null);
        assertEquals(0, cancelled.getResult().getJSONArray("files").length());
    }

    @Test
    public void sharedAndOpenedFilesWaitUntilAcknowledged() throws Exception {
        PluginCall events = host.call("LocalFiles", "addListener", json("eventName", "pendingOpens"));
        Uri doc = host.documents.put("shared.docx", "PK".getBytes("UTF-8"));
        host.send("activity", new Intent(Intent.ACTION_VIEW, doc).setClass(host.app, MainActivity.class));
        host.send("activity", new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "a note").setClass(host.app, MainActivity.class));
        // One event per incoming intent, here a view and a send.
        assertEquals(2, events.results.size());
        JSONArray requests = ok("getPendingOpens").getJSONArray("requests");
        assertEquals(doc.toString(), requests.getJSONObject(0).getJSONArray("files").getJSONObject(0).getString("path"));
        assertEquals("a note", requests.getJSONObject(1).getString("text"));
        ok("acknowledgeOpen", "id", requests.getJSONObject(0).getString("id"));
        assertEquals(1, ok("getPendingOpens").getJSONArray("requests").length());
    }

    @Test
    public void relaunchCleansUpInterruptedSavesAsTheJournalSays() throws Exception {
        File recovery = new File(host.app.getFilesDir(), "prism4-local-binary-recovery");
        recovery.mkdirs();
        File[] backups = new File[2];
        Uri[] docs = {host.documents.put("done.docx", "PK new".getBytes("UTF-8")), host.documents.put("torn.docx", "PK torn".getBytes("UTF-8"))};
        for (int i = 0; i < 2; i++) {
            backups[i] = new File(recovery, "prism4-binary-backup-" + i + ".tmp");
            Files.write(backups[i].toPath(), "PK old".getBytes("UTF-8"));
            // Journal 0's document already holds the new contents, and journal 1's holds neither
            // old nor new.
            unnamed.FileStore.writeJournal(new File(recovery, "prism4-binary-recovery-" + i + ".json"), docs[i].toString(), sha("PK old"), backups[i], sha("PK new"), "pending");
        }
        // A stale stage in the cache is removed. A file named like a backup stays.
        File stage = new File(host.app.getCacheDir(), "prism4-binary-stale.tmp");
        File textBackup = new File(host.app.getCacheDir(), "prism4-binary-backup-keep.tmp");
        Files.write(stage.toPath(), new byte[3]);
        Files.write(textBackup.toPath(), new byte[3]);
        host.relaunch();
        ok("getStatus");
        // Only the journal whose document reached the new digest is cleared with its backup. The
        // torn one keeps both.
        assertFalse(backups[0].exists() || new File(recovery, "prism4-binary-recovery-0.json").exists());
        assertTrue(backups[1].exists() && new File(recovery, "prism4-binary-recovery-1.json").exists());
        assertFalse(stage.exists());
        assertTrue(textBackup.exists());
    }

    @Test
    public void phoneFilesystemBridgeRunsEachOperationInsideTheRoot() throws Exception {
        fs("filesystem.createDirectory", "path", U + "W");
        fs("filesystem.writeTextFile", "path", U + "W/a.txt", "contents", "alpha");
        // Without replace_all, the content lands after the existing text: "alpha+".
        fs("write", "path", U + "W/a.txt", "content", "+", "replace_all", false);
        assertEquals("alpha+", ((JSONObject) fs("read", "path", U + "W/a.txt")).getString("contents"));
        fs("filesystem.writeFileChunkBase64", "path", U + "W/b.bin", "contentsBase64", b64("abc"), "offset", 0);
        // The second chunk starts at offset 3, so b.bin holds "abcdef" and offset 2, length 2
        // reads "cd".
        fs("filesystem.writeFileChunkBase64", "path", U + "W/b.bin", "contentsBase64", b64("def"), "offset", 3);
        JSONObject chunk = (JSONObject) fs("filesystem.readFileChunkBase64", "path", U + "W/b.bin", "offset", 2, "length", 2);
        assertEquals(b64("cd"), chunk.getString("contentsBase64"));
        fs("filesystem.copyPath", "from", U + "W", "to", U + "V", "recursive", true);
        fs("filesystem.renamePath", "from", U + "V/a.txt", "to", U + "V/c.txt");
        fs("filesystem.writeFileBase64", "path", U + "V/.stage", "contentsBase64", b64("xyz"));
        // The target must still be 6 bytes of "alpha+" before the 3-byte stage replaces it.
        fs("filesystem.commitFile", "from", U + "V/.stage", "to", U + "V/c.txt", "size", 3, "sha256", sha("xyz"), "expected", json("size", 6, "sha256", sha("alpha+")));
        assertEquals("xyz", ((JSONObject) fs("filesystem.readTextFile", "path", U + "V/c.txt")).getString("contents"));
        fs("filesystem.createFileBytes", "path", U + "V", "name", "s.xlsx", "mimeType", "application/vnd.ms-excel", "operationId", "0123456789abcdef02", "contentsBase64", b64("PK"));
        assertEquals(U + "V/s.xlsx", ((JSONArray) fs("filesystem.listDirectory", "path", U + "V")).getJSONObject(2).getString("path"));
        assertEquals("The directory is not empty; remove it recursively.", fsError("filesystem.removePath", "path", U + "V"));
        fs("filesystem.removePath", "path", U + "V", "recursive", true);
        assertEquals("User Phone path does not exist.", fsError("filesystem.statPath", "path", U + "V"));
        assertEquals("Unsupported User Phone filesystem operation: filesystem.chmod", fsError("filesystem.chmod", "path", "/user-phone"));
    }

    @Test
    public void pathsThatLeaveTheRootAreRefusedAndTheRootIsMasked() throws Exception {
        File outside = Files.createTempDirectory("outside").toFile();
        // A link inside the root pointing outside it must be refused both for reads and for writes
        // through it.
        Files.createSymbolicLink(new File(root, "escape").toPath(), outside.toPath());
        assertEquals("User Phone paths cannot contain . or .. segments.", error("stat", "path", U + "a/../../etc"));
        assertEquals("User Phone paths must start with /user-phone.", error("stat", "path", "/etc/passwd"));
        assertEquals("User Phone paths must stay inside User Phone storage.", error("stat", "path", U + "escape"));
        assertEquals("User Phone paths must stay inside User Phone storage.", fsError("filesystem.writeTextFile", "path", U + "escape/x", "contents", "x"));
        assertEquals("The file no longer exists.", error("stat", "path", U + "missing.txt"));
        // The root is refused with or without a trailing slash.
        assertEquals("The User Phone root cannot be removed.", fsError("filesystem.removePath", "path", "/user-phone/", "recursive", true));
        new File(root, "Dir").mkdirs();
        // The underlying I/O error names the /user-phone path, not the real storage path.
        assertEquals(U + "Dir (Is a directory)", fsError("filesystem.writeTextFile", "path", U + "Dir", "contents", "x"));
        // Nothing was written through the link.
        assertEquals(0, outside.list().length);
    }

    @Test
    public void changedFilesAndWrongDigestsAreRefused() throws Exception {
        File file = put("Docs/sheet.xlsx", "PK v1");
        String token = token(U + "Docs/sheet.xlsx");
        // The expected digest names an older version than the file holds, so the save is refused
        // before any bytes are staged.
        assertEquals(CHANGED, error("beginSaveBytes", "token", token, "expectedSha256", sha("PK v0"), "sizeBytes", 5));
        ok("beginSaveBytes", "token", token, "expectedSha256", sha("PK v1"), "sizeBytes", 5, "format", "xlsx");
        ok("writeSaveBytes", "token", token, "offset", 0, "contentsBase64", b64("PK v2"));
        // The staged bytes are "PK v2" but the declared digest is for "PK v3".
        assertEquals("The local binary save stage digest does not match its payload.",
                error("commitSaveBytes", "token", token, "expectedSha256", sha("PK v1"), "sizeBytes", 5, "sha256", sha("PK v3")));
        // After the stage checks out, the file changes underneath it, so the commit is refused and
        // the abort leaves "PK vX".
        Files.write(file.toPath(), "PK vX".getBytes("UTF-8"));
        assertEquals(CHANGED,
                error("commitSaveBytes", "token", token, "expectedSha256", sha("PK v1"), "sizeBytes", 5, "sha256", sha("PK v2")));
        ok("abortSaveBytes", "token", token);
        assertEquals("PK vX", read(file));
        assertEquals(1, file.getParentFile().list().length);
        // The bridge's commit checks the target the same way: it expects "PK v1" but finds "PK
        // vX".
        put("Docs/.st", "new");
        assertEquals(CHANGED, fsError("filesystem.commitFile", "from", U + "Docs/.st",
                "to", U + "Docs/sheet.xlsx", "size", 3, "sha256", sha("new"), "expected", json("size", 5, "sha256", sha("PK v1"))));
    }

    @Test
    public void sizeChunkAndPreviewLimitsHold() throws Exception {
        put("Docs/big.docx", "PK 12345");
        String token = token(U + "Docs/big.docx");
        // Reads are capped at 1 MiB (1048576 bytes), and the offset 9 lies past the 8-byte file.
        assertEquals("Invalid local binary read length.", error("readBytes", "token", token, "length", 1024 * 1024 + 1));
        assertEquals("Invalid local binary read offset.", error("readBytes", "token", token, "offset", 9));
        // Saves are capped at 64 MiB.
        assertEquals("Invalid local binary save size.", error("beginSaveBytes", "token", token, "expectedSha256", sha("PK 12345"), "sizeBytes", 64 * 1024 * 1024 + 1));
        ok("beginSaveBytes", "token", token, "expectedSha256", sha("PK 12345"), "sizeBytes", 4, "format", "docx");
        // Six bytes do not fit a declared size of 4.
        assertEquals("Binary save exceeds its declared size.", error("writeSaveBytes", "token", token, "offset", 0, "contentsBase64", b64("PK 123")));
        ok("writeSaveBytes", "token", token, "offset", 0, "contentsBase64", b64("PK"));
        // After 2 bytes, the next chunk must start at offset 2.
        assertEquals("Binary save chunks must be contiguous.", error("writeSaveBytes", "token", token, "offset", 0, "contentsBase64", b64("PK")));
        // Only 2 of the 4 declared bytes were written.
        assertEquals("The local binary save is incomplete or invalid.", error("commitSaveBytes", "token", token, "expectedSha256", sha("PK 12345"), "sizeBytes", 4, "sha256", sha("PK")));
        // Together with the first token this makes 32 open previews, and the 33rd is refused.
        for (int i = 1; i < 32; i++) {
            token(U + "Docs/big.docx");
        }
        assertEquals("Close a file preview before opening another.", error("openPreview", "path", U + "Docs/big.docx"));
    }

    @Test
    public void rangesBeyondTheFileAre416AndOthersAreServed() throws Exception {
        put("Docs/r.txt", "0123456789");
        String token = token(U + "Docs/r.txt");
        // The lower-case header name is honoured too. The suffix range -3 of 10 bytes is bytes 7
        // to 9.
        JSONObject part = fetch(token, "GET", Map.of("range", "bytes=-3"));
        assertEquals(206, part.getInt("status"));
        assertEquals("789", part.getString("body"));
        assertEquals("bytes 7-9/10", part.getJSONObject("headers").getString("Content-Range"));
        assertEquals("89", fetch(token, "GET", Map.of("Range", "bytes=8-")).getString("body"));
        // In order: starts at the size, ends before it starts, several ranges, and a unit other
        // than bytes.
        for (String bad : new String[] {"bytes=10-", "bytes=5-2", "bytes=0-1,3-4", "items=0-1"}) {
            JSONObject refused = fetch(token, "GET", Map.of("Range", bad));
            assertEquals(bad, 416, refused.getInt("status"));
            assertEquals("bytes */10", refused.getJSONObject("headers").getString("Content-Range"));
        }
        JSONObject head = fetch(token, "HEAD", Map.of());
        assertEquals(200, head.getInt("status"));
        assertEquals("10", head.getJSONObject("headers").getString("Content-Length"));
        // HEAD reports the full length in its header but sends no body.
        assertEquals(0, head.getInt("length"));
        // A new page start closes every open preview, so the old token then gets 404.
        host.pageStarted();
        ok("getStatus");
        assertEquals(404, fetch(token, "GET", Map.of()).getInt("status"));
    }

    @Test
    public void legacyOfficeFilesAreSavedAsAModernSiblingOnly() throws Exception {
        File legacy = put("Docs/old.xls", "legacy");
        String token = token(U + "Docs/old.xls");
        // A legacy .xls may only be saved as its modern format, xlsx, and only from a PK (zip)
        // payload.
        assertEquals("Legacy Office files require a matching modern editor format.", save(token, sha("legacy"), "PK x", "docx").errorMessage);
        ok("abortSaveBytes", "token", token);
        assertEquals("The legacy Office editor payload is not a modern OOXML package.", save(token, sha("legacy"), "not a zip", "xlsx").errorMessage);
        ok("abortSaveBytes", "token", token);
        JSONObject saved = save(token, sha("legacy"), "PK sheet", "xlsx").getResult();
        assertEquals(U + "Docs/old.xlsx", saved.getString("modernPath"));
        assertEquals("PK sheet", read(new File(root, "Docs/old.xlsx")));
        assertEquals("legacy", read(legacy));
        // Later saves go to the modern sibling, checked against the sibling's contents.
        assertFalse(save(token, sha("PK sheet"), "PK sheet 2", "xlsx").isRejected());
        assertEquals("PK sheet 2", read(new File(root, "Docs/old.xlsx")));
        // The legacy file and its modern sibling.
        assertEquals(2, legacy.getParentFile().list().length);
    }
}
