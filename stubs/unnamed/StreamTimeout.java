// Stands in for OkHttp's Http2Stream.StreamTimeout (an okio AsyncTimeout that throws on expiry).
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okio.AsyncTimeout;

public class StreamTimeout extends AsyncTimeout {
    public void exitAndCheck() throws IOException {
        if (exit()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
