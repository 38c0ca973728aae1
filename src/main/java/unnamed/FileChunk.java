package unnamed;

/**
 * Bytes read from a file at an offset, with the file's size at the time of the read.
 */
public final class FileChunk {
    public final long offset;
    public final byte[] bytes;
    public final long totalSize;

    public FileChunk(long offset, byte[] bytes, long totalSize) {
        this.offset = offset;
        this.bytes = bytes;
        this.totalSize = totalSize;
    }
}
