/*
 * Gives one Function1 several behaviours chosen by kind. Most kinds format a Byte as two lowercase
 * hex digits. Kind 1 narrows the argument to a dispatcher or null, kind 2 always answers false,
 * kind 3 returns its argument, and kind 9 deletes a File.
 */
package unnamed;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

public final class ByteFormatter implements Function1 {

    /**
     * Only 1, 2, 3 and 9 differ; every other value, unknown ones included, formats a byte.
     */
    public final byte kind;

    public ByteFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                // Negative bytes are formatted as unsigned values, so -1 gives "ff" and 10 gives
                // "0a".
                return String.format("%02x", (Byte) obj);
            }
            case 1: {
                CoroutineDispatcher dispatcher =
                        obj instanceof CoroutineDispatcher ? (CoroutineDispatcher) obj : null;
                return dispatcher;
            }
            case 2: {
                return Boolean.FALSE;
            }
            case 3: {
                return obj;
            }
            case 4: {
                return String.format("%02x", (Byte) obj);
            }
            case 5: {
                return String.format("%02x", (Byte) obj);
            }
            case 6: {
                return String.format("%02x", (Byte) obj);
            }
            case 7: {
                return String.format("%02x", (Byte) obj);
            }
            case 8: {
                return String.format("%02x", (Byte) obj);
            }
            case 9: {
                // Returns whether deletion succeeded; a missing file yields false.
                return Boolean.valueOf(((File) obj).delete());
            }
            case 10: {
                return String.format("%02x", (Byte) obj);
            }
            case 11: {
                return String.format("%02x", (Byte) obj);
            }
            default: {
                return String.format("%02x", (Byte) obj);
            }
        }
    }
}
