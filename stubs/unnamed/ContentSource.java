// Stand-in for Okio's BufferedSource of a response body.
package unnamed;

import java.io.Closeable;

public interface ContentSource extends Closeable {
}
