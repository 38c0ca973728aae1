/*
 * Passes the superclass a 25-byte copy, zero-padded when the input is shorter, while bytes()
 * returns the full original array.
 */
package unnamed;

import java.util.Arrays;

public final class TruncatedBytes extends BytesWrapper {
    public final byte[] data;

    public TruncatedBytes(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.data = bytes;
    }

    @Override
    public final byte[] bytes() {
        return this.data;
    }
}
