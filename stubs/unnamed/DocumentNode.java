// Stand-in for androidx.documentfile's TreeDocumentFile: a document in a granted tree, asked whether it is a directory.
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public final class DocumentNode {
    public Context context;
    public Uri uri;

    public boolean isDirectory() {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0)
                    && DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(0));
        } catch (Exception e) {
            return false;
        }
    }
}
