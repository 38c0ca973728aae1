package unnamed;

/**
 * The name a download is saved under and its MIME type.
 */
public final class FileInfo {
    public final String name;
    public final String mimeType;

    public FileInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }
}
