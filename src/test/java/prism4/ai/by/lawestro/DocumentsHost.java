package prism4.ai.by.lawestro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/**
 * A document provider of another app (as a picker or a share hands the app), which Robolectric doesn't have: documents
 * are files in a temporary folder, addressed as content://prism.test.documents/document/<name>. Enough for the local
 * files plugin: query (name, size), openFile (r, w, wt, rwt), delete.
 */
public final class DocumentsHost extends ContentProvider {
    public static final String AUTHORITY = "prism.test.documents";
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            // A fresh temporary folder per provider instance; documents from other runs aren't
            // seen.
            dir = Files.createTempDirectory("documents").toFile().getCanonicalFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Puts a document with these bytes and returns its URI. Its streams are handed to the content resolver directly:
     * closing a ParcelFileDescriptor under Robolectric needs java.io opened to it, which this JVM doesn't do.
     */
    public Uri put(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        Uri uri = DocumentsContract.buildDocumentUri(AUTHORITY, name);
        org.robolectric.shadows.ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> (java.io.InputStream) stream(file, false));
        resolver.registerOutputStreamSupplier(uri, () -> (java.io.OutputStream) stream(file, true));
        return uri;
    }

    /**
     * One helper for both suppliers: the caller casts the Closeable to the stream type it
     * registered.
     */
    private static java.io.Closeable stream(File file, boolean write) {
        try {
            return write ? new java.io.FileOutputStream(file) : new java.io.FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public File file(Uri uri) {
        // Only the last name part of the document id is used: an id "a/b" maps to dir/b.
        return new File(dir, new File(DocumentsContract.getDocumentId(uri)).getName());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A write mode may create a missing document; a read-only mode needs it to exist.
        if (!mode.contains("w") && !file(uri).isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File file = file(uri);
        if (!file.isFile()) {
            // A missing document answers null, not an empty cursor.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Only the display name and size columns are filled; any other requested column is
            // null.
            row[i] = DocumentsContract.Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? file.getName()
                    : DocumentsContract.Document.COLUMN_SIZE.equals(projection[i]) ? (Object) file.length() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // 1 if a file was deleted, 0 if none was there.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
