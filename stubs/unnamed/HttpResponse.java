// Stand-in for OkHttp's Response: the upgrade response's headers and body.
package unnamed;

import java.io.Closeable;

public final class HttpResponse implements Closeable {
    public HeaderList headers;
    public ResponseContent body;

    @Override
    public void close() {
        if (body != null) {
            body.close();
        }
    }

    /** The HTTP status code. */
    public int code;

    /** True for a 2xx status, as OkHttp's Response.isSuccessful. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
