package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.OutputStream;

/**
 * An open download: either a pending MediaStore row (uri) or a file in the app's downloads folder
 * (file), with the stream being written and the bytes written so far.
 */
public final class DownloadTarget {
    public final Context context;
    public final FileInfo info;
    public final Uri uri;
    public final File file;
    public final OutputStream output;
    /**
     * Bytes written so far. This class never updates it.
     */
    public long written;

    public DownloadTarget(Context context, FileInfo info, Uri uri, File file, OutputStream output) {
        this.context = context;
        this.info = info;
        this.uri = uri;
        this.file = file;
        this.output = output;
    }

    /**
     * Closes the output and publishes the file. A MediaStore row is taken out of pending; its
     * display name is read back, since MediaStore may rename it on a clash.
     */
    public final DownloadResult finish() {
        try {
            output.close();
            // With no MediaStore row the file is already in place, so only its name and file URI
            // are returned.
            if (uri == null) {
                return new DownloadResult(file.getName(), Uri.fromFile(file), info.mimeType);
            }
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Clearing is_pending makes the row visible to other apps. Until then it stays hidden.
            values.put("is_pending", 0);
            resolver.update(uri, values, null, null);
            String name = null;
            Cursor cursor = resolver.query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // If the row cannot be read back, the requested name is reported.
            return new DownloadResult(name != null ? name : info.name, uri, info.mimeType);
        } catch (Throwable failure) {
            // Rethrows IOException and others unchanged even though this method declares none.
            throw sneakyThrow(failure);
        }
    }

    /**
     * Closes the output quietly and deletes the partial row or file; calling it again does no
     * harm.
     */
    public final void abort() {
        try {
            // The output is closed first so the row or file is no longer held open when it is
            // deleted.
            output.close();
        } catch (Exception ignored) {
        }
        try {
            if (uri != null) {
                // Deleting the pending row removes the partial download as well.
                context.getContentResolver().delete(uri, null, null);
            } else if (file != null) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable failure) throws T {
        // The cast is erased, so any Throwable passes through unchanged. The RuntimeException
        // return type only lets callers write "throw".
        throw (T) failure;
    }
}
