// Stand-in for a throw helper of the Capgo live-update plugin: fails with an IOException.
package unnamed;

import java.io.IOException;

public final class FileErrors {
    public static void fail(String prefix, String detail) throws IOException {
        throw new IOException(prefix + detail);
    }
}
