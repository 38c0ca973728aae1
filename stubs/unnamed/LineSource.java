// Stand-in for Okio's BufferedSource as HeadersReader reads it: readUtf8LineStrict(limit).
package unnamed;

import java.io.EOFException;

public interface LineSource {
    String readLine(long limit) throws EOFException;
}
