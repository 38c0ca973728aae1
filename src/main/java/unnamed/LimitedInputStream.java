package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Kind 1 passes on at most limit bytes of the wrapped stream and then reports end of stream;
 * closing it closes the wrapped stream.
 */
public final class LimitedInputStream extends FilterInputStream {
    public final byte kind;
    /**
     * This value never increases, so once it reaches 0 the stream stays at end.
     */
    private long remaining;

    public LimitedInputStream(InputStream in, long limit, byte kind) {
        super(in);
        this.remaining = limit;
        this.kind = kind;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0L) {
            return -1;
        }
        int value = in.read();
        if (value >= 0) {
            remaining--;
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A zero-length read returns 0 even at the limit, as InputStream's contract asks.
        if (length == 0) {
            return 0;
        }
        if (remaining <= 0L) {
            return -1;
        }
        // Example: with 4 bytes left and a length of 8, at most 4 bytes are read. The cast fits
        // because the minimum is at most length, which is an int.
        int read = in.read(buffer, offset, (int) Math.min(length, remaining));
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public long skip(long count) throws IOException {
        long skipped = in.skip(Math.min(count, remaining));
        if (skipped > 0L) {
            remaining -= skipped;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // The minimum is at most in.available(), so the cast to int cannot overflow.
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public boolean markSupported() {
        // Mark is off because reset could not restore the remaining count.
        return false;
    }

    @Override
    public synchronized void mark(int readLimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
