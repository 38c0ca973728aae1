package prism4.ai.by.lawestro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's MediaStore ("media" authority), which Robolectric doesn't have: rows of ContentValues, each with a file
 * under a temporary folder. Enough for the app's downloads: insert, openOutputStream, update, query, delete.
 */
public final class MediaStoreHost extends ContentProvider {
    /**
     * Keyed by row id. Each value is the provider's own copy of the inserted values, so the
     * caller's ContentValues never change afterwards.
     */
    public final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and are never reused, even after a delete, so a deleted row's file name is
     * never handed out again.
     */
    private final AtomicLong ids = new AtomicLong();
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            // Each provider instance gets one fresh folder. Files inside it are named by row id.
            dir = Files.createTempDirectory("mediastore").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public File file(Uri uri) {
        // The file may not exist yet. It appears when the row's output stream is first opened.
        return new File(dir, String.valueOf(ContentUris.parseId(uri)));
    }

    /** The file of the published (no longer pending) row saved under this display name, or null. */
    public File saved(String name) {
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            ContentValues values = row.getValue();
            // A row with no is_pending value reads as null and never matches. With several
            // published rows of one name, the map's iteration order decides which one comes back.
            if (name.equals(values.getAsString("_display_name")) && Integer.valueOf(0).equals(values.getAsInteger("is_pending"))) {
                return new File(dir, String.valueOf(row.getKey()));
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ids.incrementAndGet();
        rows.put(id, new ContentValues(values));
        Uri row = ContentUris.withAppendedId(uri, id);
        // Robolectric's resolver hands out registered streams (a file descriptor from a provider needs JVM flags).
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                // Each stream opened for the row truncates and rewrites its file.
                return new FileOutputStream(file(row));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        // Merges values into the row: keys not given keep their old values, so setting is_pending
        // to 0 keeps _display_name.
        row.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Columns come only from the projection. A column the row lacks reads as null.
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // File.delete returns false for a file never written, so deleting a row that got no stream
        // still removes the row.
        file(uri).delete();
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString("mime_type");
    }
}
