package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class FileStore {
    /**
     * Used for the ContentResolver, the package name and URI permission checks throughout.
     */
    public final Context context;
    /**
     * Every non-content path is validated and mapped to a File through this object.
     */
    public final FileSystemAccess rootStorage;

    public FileStore(Context context) {
        this.context = context;
        // Requires a non-null external storage directory, so a device without one fails here when
        // the store is built.
        rootStorage = new FileSystemAccess(Objects.requireNonNull(Environment.getExternalStorageDirectory()),
                new ContextHandle(context, (byte) 0));
    }

    /**
     * Searches each persisted tree grant on the document's authority that has both read and write
     * access, and returns the first found directory URI whose listing holds the document. Returns
     * null when no such grant or directory exists.
     */
    public final Uri findWritableParentUri(Uri documentUri) throws IOException {
        String authority = documentUri.getAuthority();
        if (authority == null) {
            return null;
        }
        Object documentIdResult;
        try {
            documentIdResult = DocumentsContract.getDocumentId(documentUri);
        } catch (Throwable error) {
            documentIdResult = new FailureBox(error);
        }
        // A failed ID lookup is wrapped in a FailureBox and then treated as null, so a malformed
        // URI gives null rather than an exception.
        String documentId = (String) (documentIdResult instanceof FailureBox ? null : documentIdResult);
        if (documentId == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        for (UriPermission permission : resolver.getPersistedUriPermissions()) {
            if (!Intrinsics.areEqual(permission.getUri().getAuthority(), authority)
                    || !permission.isWritePermission()
                    || !permission.isReadPermission()
                    || !DocumentsContract.isTreeUri(permission.getUri())) {
                continue;
            }
            Uri treeUri = permission.getUri();
            Object treeDocumentIdResult;
            try {
                treeDocumentIdResult = DocumentsContract.getTreeDocumentId(treeUri);
            } catch (Throwable error) {
                treeDocumentIdResult = new FailureBox(error);
            }
            if (treeDocumentIdResult instanceof FailureBox) {
                treeDocumentIdResult = null;
            }
            String treeDocumentId = (String) treeDocumentIdResult;
            if (treeDocumentId == null) {
                continue;
            }
            // A fresh visited set for each tree keeps directories seen under one grant from hiding
            // them under another.
            String parentDocumentId = findChildDocumentId(treeUri, treeDocumentId, documentId, new HashSet<>(), 0);
            if (parentDocumentId == null) {
                continue;
            }
            Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocumentId);
            DocumentNode parent = new DocumentNode();
            parent.context = context;
            parent.uri = parentUri;
            // Confirms the match really is a directory before returning it; otherwise the loop
            // moves on to the next grant.
            if (parent.isDirectory()) {
                return parentUri;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the ID of the directory whose direct children include
     * targetDocumentId, not the target's own ID. For example, if tree root R holds folder A and A
     * holds target T, the search returns A.
     */
    public final String findChildDocumentId(Uri treeUri, String parentDocumentId, String targetDocumentId,
                                            HashSet<String> visited, int depth) throws IOException {
        // The search descends at most 64 directory levels.
        if (depth > 64 || !visited.add(parentDocumentId)) {
            return null;
        }
        // Lists only the direct children of parentDocumentId; deeper levels come from the
        // recursive call.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId);
        try (Cursor cursor = context.getContentResolver().query(childrenUri,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_MIME_TYPE},
                null, null, null)) {
            if (cursor == null) {
                return null;
            }
            int idColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            int mimeColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
            // A provider that omits either projected column makes the search throw rather than
            // silently return nothing.
            if (!(idColumn >= 0 && mimeColumn >= 0)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            while (cursor.moveToNext()) {
                String cursorId = cursor.getString(idColumn);
                if (cursorId == null) {
                    continue;
                }
                if (cursorId.equals(targetDocumentId)) {
                    return parentDocumentId;
                }
                // Only children with the directory MIME type are searched further; other
                // non-matching files are skipped.
                if (!Intrinsics.areEqual(cursor.getString(mimeColumn),
                        DocumentsContract.Document.MIME_TYPE_DIR)) {
                    continue;
                }
                // The first hit in any subtree ends the whole search, so the order the provider
                // returns rows sets which match wins.
                String found = findChildDocumentId(treeUri, cursorId, targetDocumentId, visited, depth + 1);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }

    /**
     * Replaces the document's contents with the local file's bytes.
     */
    public final void writeFileToDocument(Uri documentUri, File localFile) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // Mode "rwt" truncates the document, so a shorter local file leaves no stale bytes from
        // the old contents at the end.
        try (OutputStream output = resolver.openOutputStream(documentUri, "rwt")) {
            if (output == null) {
                ErrorReporter.stateError("This document cannot be saved.");
                return;
            }
            try (InputStream input = new FileInputStream(localFile)) {
                // Copies in 64 KiB chunks until the local file ends.
                ByteStreamsKt.copyTo(input, output, 65536);
            }
            output.flush();
        }
    }

    /**
     * Builds a JSON stat with path, name, size, modified and created times and type; the local
     * branch reports the virtual path from rootStorage, the content branch echoes the given URI
     * string.
     */
    public final JSONObject describeFile(String filePath) {
        try {
            Uri contentUri = resolveContentUri(filePath, false);
            if (contentUri == null) {
                // Storage access is ensured before resolving, because this branch reads file
                // metadata directly.
                rootStorage.ensureAccess();
                ResourcePath resolved = rootStorage.resolve(filePath, false);
                File file = resolved.file;
                if (!file.exists()) {
                    ErrorReporter.argumentError("The file no longer exists.");
                    return null;
                }
                // Anything neither a directory nor a regular file is reported as "other".
                String fileType = file.isDirectory() ? "directory"
                        : (file.isFile() ? "file" : "other");
                // createdAtMs is always 0 here, since java.io.File exposes no creation time.
                return new JSONObject()
                        .put("path", resolved.virtualPath)
                        .put("name", file.getName())
                        .put("size", file.length())
                        .put("modifiedAtMs", file.lastModified())
                        .put("createdAtMs", 0L)
                        .put("type", fileType);
            }
            // Defaults used when the provider returns no row, a null name or a null size: the name
            // "Document" and size -1.
            String displayName = "Document";
            long size = -1;
            try (Cursor cursor = context.getContentResolver().query(contentUri,
                    new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_SIZE},
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String cursorName = cursor.getString(0);
                    if (cursorName != null) {
                        displayName = cursorName;
                    }
                    // Columns 0 and 1 follow the projection order above, display name then size.
                    if (!cursor.isNull(1)) {
                        size = cursor.getLong(1);
                    }
                }
            }
            // The provider is not asked for timestamps or type, so both times are 0 and the type
            // is always "file".
            return new JSONObject()
                    .put("path", filePath)
                    .put("name", displayName)
                    .put("size", size)
                    .put("modifiedAtMs", 0L)
                    .put("createdAtMs", 0L)
                    .put("type", "file");
        } catch (JSONException caught) {
            throw sneakyThrow(caught);
        }
    }

    /**
     * Streams the file once, counting bytes and hashing them together, and returns the total size
     * with the hex SHA-256.
     */
    public final FileDigest fingerprint(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long size;
            try (InputStream input = openStream(filePath)) {
                byte[] buffer = new byte[65536];
                int read;
                size = 0;
                while ((read = input.read(buffer)) >= 0) {
                    size += read;
                    // The limit is 67108864 bytes (64 MiB): a file of exactly that size passes,
                    // and one more byte throws before that chunk is hashed.
                    if (size > 67108864L) {
                        throw new IllegalArgumentException("The local file exceeds the binary editor limit.");
                    }
                    digest.update(buffer, 0, read);
                }
            }
            // The stream is already closed here by try-with-resources, so only the digest result
            // remains.
            return new FileDigest(size, toHex(digest.digest()));
        } catch (IOException | NoSuchAlgorithmException caught) {
            throw sneakyThrow(caught);
        }
    }

    /**
     * Hashes the whole file with no size limit and compares the formatted digest with
     * expectedSha256 using String.equals.
     */
    public final boolean matchesSha256(String filePath, String expectedSha256)
            throws IOException, NoSuchAlgorithmException {
        boolean matches;
        try (InputStream input = openStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
            // The comparison is exact, so expectedSha256 must match the formatter's output
            // character for character, including letter case.
            matches = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new ByteFormatter((byte) 5))
                    .equals(expectedSha256);
        }
        return matches;
    }

    /**
     * Copies the source into targetFile while hashing it, then checks the copy against the size
     * and hash the caller recorded earlier. A mismatch means the source changed while the copy was
     * being made.
     */
    public final void stageBackup(String filePath, File targetFile, String expectedSha256,
                                  Long expectedSize, long byteLimit)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long size = 0;
        // targetFile is opened without append, so any earlier contents are replaced.
        try (FileOutputStream output = new FileOutputStream(targetFile, false);
             InputStream input = openStream(filePath)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                size += read;
                // Checked before writing, so a copy that is too large never writes the chunk that
                // crossed byteLimit.
                if (size > byteLimit) {
                    throw new IllegalArgumentException("The local file exceeds the save staging limit.");
                }
                output.write(buffer, 0, read);
                digest.update(buffer, 0, read);
            }
            input.close();
            // Flushes the backup to the storage device before it is checked and relied on.
            output.getFD().sync();
        }
        // A null expectedSize skips the size check, leaving only the hash comparison.
        if (expectedSize != null && size != expectedSize) {
            ErrorReporter.argumentError("The source changed while its writable backup was being prepared.");
            return;
        }
        if (!toHex(digest.digest()).equals(expectedSha256)) {
            ErrorReporter.argumentError("The source changed while its writable backup was being prepared.");
            return;
        }
    }

    /**
     * Creates a docx, xlsx, pptx or pdf file either in a document-provider tree or in a local
     * directory, verifying what was written. An existing file with the same name and identical
     * bytes counts as success, so repeating an operation is harmless.
     */
    public final JSONObject createNativeFile(String operationId, String directoryPath, String fileName,
                                             byte[] bytes, String mimeType)
            throws IOException, NoSuchAlgorithmException, JSONException {
        String trimmedOperationId = StringsKt.trim(operationId).toString();
        // Accepts 16 to 128 hex digits or dashes; a 36-character UUID such as a standard
        // hyphenated one matches.
        Pattern operationIdPattern = Pattern.compile("[0-9a-fA-F-]{16,128}");
        if (!operationIdPattern.matcher(trimmedOperationId).matches()) {
            ErrorReporter.argumentError("The native file operation ID is invalid.");
            return null;
        }
        String name = StringsKt.trim(fileName).toString();
        // An empty name, "." and ".." are rejected, since none names a new file inside the
        // directory.
        if (name.length() <= 0 || name.equals(".") || name.equals("..")) {
            ErrorReporter.argumentError("A native file name is required.");
            return null;
        }
        // Path separators and NUL are rejected so the name cannot reach outside the chosen
        // directory.
        if (StringsKt.contains(name, '/', false) || StringsKt.contains(name, '\\', false)
                || StringsKt.contains(name, '\0', false)) {
            ErrorReporter.argumentError("Native file names must contain one file name only.");
            return null;
        }
        // Takes the text after the last dot, in lowercase: "Report.PDF" gives "pdf", and
        // "a.tar.docx" gives "docx". A name with no dot gives "" and is rejected.
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        if (!SetsKt.setOf(new String[]{"docx", "xlsx", "pptx", "pdf"}).contains(extension)) {
            ErrorReporter.argumentError("Only .docx, .xlsx, .pptx, and .pdf files can be created here.");
            return null;
        }
        // Empty content is rejected as well as content over 64 MiB.
        if (bytes.length == 0 || bytes.length > 67108864L) {
            ErrorReporter.argumentError("The native file exceeds the local editor size limit.");
            return null;
        }
        if (StringsKt.isBlank(mimeType)) {
            ErrorReporter.argumentError("The native file MIME type is required.");
            return null;
        }
        // Hashed once up front so both branches compare created or existing files against the same
        // digest.
        String sha256 = ArraysKt.joinToString(MessageDigest.getInstance("SHA-256").digest(bytes), "",
                "", "", -1, "...", new ByteFormatter((byte) 7));
        // Write access is requested because a file will be created in this directory.
        Uri directoryUri = resolveContentUri(directoryPath, true);
        if (directoryUri != null) {
            if (!DocumentsContract.isTreeUri(directoryUri)) {
                ErrorReporter.argumentError("Select a writable document provider directory.");
                return null;
            }
            Object documentIdResult;
            try {
                documentIdResult = DocumentsContract.getDocumentId(directoryUri);
            } catch (Throwable error) {
                documentIdResult = new FailureBox(error);
            }
            // Plain tree URIs carry no document ID; fall back to the tree's root document.
            Uri directoryDocumentUri = DocumentsContract.buildDocumentUriUsingTree(directoryUri,
                    (String) (ResultUtils.exceptionOrNull(documentIdResult) != null
                            ? DocumentsContract.getTreeDocumentId(directoryUri) : documentIdResult));
            // The resolved document must be a directory before children are listed or created in
            // it.
            DocumentNode directory = new DocumentNode();
            directory.context = context;
            directory.uri = directoryDocumentUri;
            if (!directory.isDirectory()) {
                ErrorReporter.argumentError("Native files can only be created in a directory.");
                return null;
            }
            // Lists the directory's children in order to find an existing file with the same
            // display name.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(directoryDocumentUri,
                    DocumentsContract.getDocumentId(directoryDocumentUri));
            Uri existingUri = null;
            try (Cursor cursor = context.getContentResolver().query(childrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME},
                    null, null, null)) {
                if (cursor != null) {
                    int idColumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                    while (cursor.moveToNext()) {
                        // Display names are compared exactly, and the first matching child is
                        // used.
                        if (Intrinsics.areEqual(cursor.getString(nameColumn), name)) {
                            existingUri = DocumentsContract.buildDocumentUriUsingTree(directoryDocumentUri,
                                    cursor.getString(idColumn));
                            break;
                        }
                    }
                }
            }
            if (existingUri != null) {
                // Re-reads the existing document to decide between an idempotent success and a
                // name conflict.
                String existingSha256 = fingerprint(existingUri.toString()).sha256;
                if (existingSha256.equals(sha256)) {
                    return new JSONObject()
                            .put("path", existingUri.toString())
                            .put("sha256", existingSha256)
                            .put("stat", describeFile(existingUri.toString()))
                            .put("operationId", trimmedOperationId);
                }
                ErrorReporter.argumentError("A file with that name already exists.");
                return null;
            }
            // The provider chooses the new document's ID and may alter the requested name, which
            // is checked after writing.
            Uri createdUri = DocumentsContract.createDocument(context.getContentResolver(),
                    directoryDocumentUri, mimeType, name);
            if (createdUri == null) {
                ErrorReporter.stateError("The document provider could not create the native file.");
                return null;
            }
            try {
                // Mode "wt" opens the new document for writing with truncation.
                try (OutputStream output = context.getContentResolver().openOutputStream(createdUri, "wt")) {
                    if (output == null) {
                        throw new IllegalStateException("The document provider could not open the native file.");
                    }
                    output.write(bytes);
                    output.flush();
                }
                // Fails when the provider stored the file under a different display name, such as
                // one with an added suffix.
                if (!Intrinsics.areEqual(describeFile(createdUri.toString()).getString("name"), name)) {
                    throw new IllegalArgumentException(
                            "The document provider could not create the requested file name.");
                }
                // Reads the bytes back so the returned path is known to hold exactly the published
                // content.
                if (!fingerprint(createdUri.toString()).sha256.equals(sha256)) {
                    throw new IllegalArgumentException(
                            "The created native file could not be reopened with the published bytes.");
                }
            } catch (Throwable error) {
                try {
                    DocumentsContract.deleteDocument(context.getContentResolver(), createdUri);
                } catch (Throwable ignored) {
                    // Best-effort removal of the partially written document.
                }
                throw error;
            }
            return new JSONObject()
                    .put("path", createdUri.toString())
                    .put("sha256", sha256)
                    .put("stat", describeFile(createdUri.toString()))
                    .put("operationId", trimmedOperationId);
        }
        ResourcePath directory = rootStorage.resolve(directoryPath, true);
        String directoryVirtualPath = directory.virtualPath;
        File directoryFile = directory.file;
        // The canonical-versus-absolute comparison rejects a directory path that resolves to a
        // different place, such as one reached through a link.
        if (!directoryFile.isDirectory()
                || !Intrinsics.areEqual(directoryFile.getCanonicalFile(), directoryFile.getAbsoluteFile())) {
            ErrorReporter.argumentError("Native files can only be created in a real directory.");
            return null;
        }
        // trimEnd keeps the join to a single slash: "/Docs/" and "/Docs" both give
        // "/Docs/name.pdf".
        ResourcePath target = rootStorage.resolve(StringsKt.trimEnd(directoryVirtualPath, '/') + "/" + name, true);
        String targetPath = target.virtualPath;
        // Same idempotence rule as the provider branch: identical bytes return success, different
        // bytes report a conflict.
        if (target.file.exists()) {
            String existingSha256 = fingerprint(targetPath).sha256;
            if (existingSha256.equals(sha256)) {
                return new JSONObject()
                        .put("path", targetPath)
                        .put("sha256", existingSha256)
                        .put("stat", describeFile(targetPath))
                        .put("operationId", trimmedOperationId);
            }
            ErrorReporter.argumentError("A file with that name already exists.");
            return null;
        }
        // The staging file sits in the target directory, so commit works within a single
        // directory.
        String stagingPath = StringsKt.trimEnd(directoryVirtualPath, '/') + "/" + FileNames.stagingName(name);
        File stagingFile = rootStorage.resolve(stagingPath, true).file;
        try {
            try (FileOutputStream output = new FileOutputStream(stagingFile, false)) {
                output.write(bytes);
                output.getFD().sync();
            }
            // Hands the staged bytes to rootStorage with their length, hash and ExpectedAbsent, so
            // the commit is told the target must not already exist.
            rootStorage.commit(stagingPath, targetPath, bytes.length, sha256, ExpectedAbsent.INSTANCE);
            return new JSONObject()
                    .put("path", targetPath)
                    .put("sha256", sha256)
                    .put("stat", describeFile(targetPath))
                    .put("operationId", trimmedOperationId);
        } finally {
            // Runs on success and on failure, so no staging file is left behind in the directory.
            stagingFile.delete();
        }
    }

    /**
     * Removes the staged data of a binary save and, unless preserveBackup is set, its backup and
     * journal files too.
     */
    public final void cleanup(BinarySave save) {
        // A stage given as a virtual path is resolved through rootStorage; errors there are
        // ignored so the remaining cleanup still runs.
        if (save.stagePath != null) {
            try {
                rootStorage.resolve(save.stagePath, true).file.delete();
            } catch (Throwable ignored) {
                // Best-effort cleanup.
            }
        } else {
            save.stageFile.delete();
        }
        if (!save.preserveBackup && save.backupFile != null) {
            save.backupFile.delete();
        }
        if (!save.preserveBackup && save.journalFile != null) {
            save.journalFile.delete();
        }
    }

    /**
     * Writes the recovery journal as version-1 JSON; a null newSha256 is stored as JSON null
     * rather than omitted.
     */
    public static void writeJournal(File journalFile, String path, String expectedSha256,
                                    File backupFile, String newSha256, String state)
            throws IOException, JSONException {
        JSONObject journal = new JSONObject()
                .put("version", 1)
                .put("path", path)
                .put("expectedSha256", expectedSha256)
                .put("backupPath", backupFile.getAbsolutePath())
                .put("newSha256", newSha256 == null ? JSONObject.NULL : newSha256)
                .put("state", state);
        // For example, "save.json" is staged as ".save.json.tmp" in the same directory, so the
        // rename stays within one directory.
        File temporaryFile = new File(journalFile.getParentFile(),
                "." + journalFile.getName() + ".tmp");
        try {
            try (FileOutputStream output = new FileOutputStream(temporaryFile, false)) {
                output.write(journal.toString().getBytes(Charsets.UTF_8));
                output.getFD().sync();
            }
            // The journal only appears at its final name once it is fully written and synced.
            if (!temporaryFile.renameTo(journalFile)) {
                throw new IllegalStateException("Cannot publish the local binary recovery journal.");
            }
        } finally {
            // After a successful rename the temporary file is gone; after a failure this removes
            // the leftover.
            temporaryFile.delete();
        }
    }

    /**
     * Returns true whenever the canonical path differs from the absolute path, which is how links
     * in the path show up.
     */
    public static boolean isSymbolicLink(File file) throws IOException {
        File canonicalFile = file.getCanonicalFile();
        File absoluteFile = file.getAbsoluteFile();
        return !Intrinsics.areEqual(canonicalFile, absoluteFile);
    }

    public final Uri resolveContentUri(String filePath, boolean writeAccess) {
        // The resolve result is discarded: the call only validates the path, and null tells
        // callers to use their local-file branch.
        if (!StringsKt.startsWith(filePath, "content://", false)) {
            rootStorage.resolve(filePath, writeAccess);
            return null;
        }

        Uri uri = Uri.parse(filePath);
        // With writeAccess true the app must hold both read and write permission; otherwise read
        // alone is enough.
        int accessFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | (writeAccess ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
        String packageName = context.getPackageName();
        // The app's own FileProvider authority is refused as input, although buildViewIntent uses
        // that authority for its outgoing URIs.
        if (Intrinsics.areEqual(uri.getAuthority(), packageName + ".fileprovider")) {
            ErrorReporter.argumentError("App-private files cannot be selected through this interface.");
            return null;
        }
        // Missing permission throws SecurityException instead of returning null, so callers never
        // fall back to the local branch for a content URI.
        if (context.checkUriPermission(uri, Process.myPid(), Process.myUid(), accessFlags)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Select this document again to grant file access.");
        }
        return uri;
    }

    /**
     * The caller owns the returned stream and must close it; IOException escapes unchecked.
     */
    public final InputStream openStream(String filePath) {
        try {
            Uri contentUri = resolveContentUri(filePath, false);
            if (contentUri == null) {
                ResourcePath resolved = rootStorage.resolve(filePath, false);
                return new FileInputStream(resolved.file);
            }
            InputStream input = context.getContentResolver().openInputStream(contentUri);
            if (input == null) {
                ErrorReporter.stateError("Cannot read the document.");
                return null;
            }
            return input;
        } catch (IOException caught) {
            throw sneakyThrow(caught);
        }
    }

    public final Intent buildViewIntent(String filePath) {
        try {
            Uri contentUri = resolveContentUri(filePath, false);
            if (contentUri == null) {
                // Local files are exposed to the viewing app through a FileProvider URI, since a
                // raw file path cannot be shared.
                contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        rootStorage.resolve(filePath, false).file);
            }
            // MIME type is taken in order from the provider, then the file extension, then
            // "application/octet-stream"; for example "notes.MD" is looked up as "md".
            String mimeType = context.getContentResolver().getType(contentUri);
            if (mimeType == null) {
                String fileName = describeFile(filePath).getString("name");
                String extension = StringsKt.substringAfterLast(fileName, '.', "")
                        .toLowerCase(Locale.ROOT);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
            }
            // The read grant lets the receiving app open the URI without holding storage
            // permission itself.
            return new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(contentUri, mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (JSONException caught) {
            throw sneakyThrow(caught);
        }
    }

    /**
     * Joins the formatted bytes with no separator or affixes; limit -1 means no truncation, so the
     * "..." marker never appears.
     */
    public static String toHex(byte[] bytes) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", new ByteFormatter((byte) 6));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)"; the method
        // never returns.
        throw (T) thrown;
    }

    /**
     * 64 lowercase hex characters: a 32-byte SHA-256 digest written as two characters per byte.
     */
    public static final Regex sha256Pattern = new Regex("[0-9a-f]{64}");

    /**
     * Covers only the three OOXML extensions; pdf, though allowed by createNativeFile, has no
     * entry here.
     */
    public static final Map<String, String> officeMimeTypes = MapsKt.mapOf(
            new Pair<>("docx",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            new Pair<>("xlsx",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            new Pair<>("pptx",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation")
    );

    /**
     * The older binary Word and Excel formats, doc and xls.
     */
    public static final Map<String, String> legacyOfficeMimeTypes = MapsKt.mapOf(
            new Pair<>("doc", "application/msword"),
            new Pair<>("xls", "application/vnd.ms-excel")
    );

    /**
     * Splitting on single spaces gives a set of lowercase extensions, so lookups only match
     * lowercase keys.
     */
    public static final Set<String> textExtensions = CollectionsKt.toSet(StringsKt.split(
            "txt md markdown csv tsv json jsonl yaml yml xml html htm css js jsx ts tsx py rs go java kt sh ps1 log sql toml ini cfg",
            new char[]{' '}, false, 0));
}
