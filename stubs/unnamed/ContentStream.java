// Stand-in for a response body's InputStream.
package unnamed;

import java.io.Closeable;

public interface ContentStream extends Closeable {
}
