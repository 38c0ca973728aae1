package unnamed;

import android.net.Uri;

import java.util.List;

/**
 * The files and text carried by a share or view intent. uris is never null; text is null when
 * blank or absent.
 */
public final class SharePayload {
    /**
     * Empty, not null, when the intent carries no files.
     */
    public final List<Uri> uris;
    public final String text;

    public SharePayload(List<Uri> uris, String text) {
        this.uris = uris;
        this.text = text;
    }
}
