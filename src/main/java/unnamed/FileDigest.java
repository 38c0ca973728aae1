package unnamed;

/**
 * Size and lowercase hex SHA-256 of a file, taken in one pass.
 */
public final class FileDigest {
    public final long sizeBytes;
    public final String sha256;

    public FileDigest(long sizeBytes, String sha256) {
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
    }
}
