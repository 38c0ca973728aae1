package unnamed;

/**
 * Commit precondition: the target exists as a regular file with exactly this size and digest.
 */
public final class ExpectedFile {
    public final long size;
    public final String sha256;

    public ExpectedFile(long size, String sha256) {
        this.size = size;
        this.sha256 = sha256;
    }
}
