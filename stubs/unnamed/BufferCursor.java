// Stand-in for okio's Buffer.UnsafeCursor (compile-only).
package unnamed;

public class BufferCursor {
    public byte[] data;
    public int start = -1;
    public int end = -1;
    public long offset = -1L;
    public Buffer buffer;

    public int seek(long offset) {
        return -1;
    }

    /** The buffer the cursor walks: only its size is read. */
    public static class Buffer {
        public long size;
    }
}
