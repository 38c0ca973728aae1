package unnamed;

/**
 * One open preview token. The plugin worker and the WebView's request thread both read it, so the
 * fields are volatile. sha256 and sizeBytes describe the bytes the binary editor loaded; textDigest
 * is the digest of the text last read or saved.
 */
public final class FilePreview {
    public volatile String path;
    public volatile String mimeType;
    public final boolean browserRuntime;
    public volatile String sha256;
    public volatile long sizeBytes;
    public volatile boolean binaryEditable;
    public volatile BinarySave binarySave;
    public volatile String textDigest;

    public FilePreview(String path, String mimeType, boolean browserRuntime, String sha256, long sizeBytes,
                       boolean binaryEditable) {
        this.path = path;
        this.mimeType = mimeType;
        this.browserRuntime = browserRuntime;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.binaryEditable = binaryEditable;
    }
}
