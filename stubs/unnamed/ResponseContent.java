// Stand-in for OkHttp's ResponseBody: its source and byte stream.
package unnamed;

import java.io.Closeable;

public abstract class ResponseContent implements Closeable {
    public abstract okio.BufferedSource source();

    public abstract ContentStream byteStream();

    /**
     * Unlike OkHttp, closes nothing.
     */
    @Override
    public void close() {
    }

    /** The whole body as text; this stand-in's bodies carry no readable content (compile-only). */
    public String string() {
        throw new UnsupportedOperationException("This response body cannot be read as text.");
    }
}
