// Stands in for okio.Buffer as this code calls it (a public size field, readTo, skip); the bytes live in a real okio.Buffer.
package unnamed;

import okio.Buffer;

public class DataBuffer {
    public final Buffer bytes = new Buffer();
    public long size;

    public long readTo(long byteCount, DataBuffer sink) {
        long count = Math.min(byteCount, this.size);
        sink.bytes.write(this.bytes, count);
        this.size -= count;
        sink.size += count;
        return count;
    }

    public void skip(long byteCount) {
        try {
            this.bytes.skip(byteCount);
        } catch (java.io.EOFException e) {
            throw new IllegalStateException(e);
        }
        this.size -= byteCount;
    }
}
