package unnamed;

import android.net.Uri;

/**
 * A finished download: the name it was saved under, where it lives and its MIME type.
 */
public final class DownloadResult {
    public final String name;
    /**
     * A content URI for a MediaStore row, or a file URI for the app's folder.
     */
    public final Uri uri;
    public final String type;

    public DownloadResult(String name, Uri uri, String type) {
        this.name = name;
        this.uri = uri;
        this.type = type;
    }
}
