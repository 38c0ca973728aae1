// Stands in for OkHttp's Http2Stream (the fields and calls PipeSource and StreamListener use).
package unnamed;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public class FrameStream {
    public int id;
    public Http2Connection connection;
    public FrameSink sink;
    public StreamTimeout readTimeout;
    public IOException errorException;
    public WindowCounter readWindow;
    public ErrorCode errorCode;

    public synchronized ErrorCode currentErrorCode() {
        return this.errorCode;
    }

    public void onSourceClosed() {
    }

    /**
     * Sends no RST_STREAM frame to the peer, unlike OkHttp.
     */
    public void close(ErrorCode rstStatusCode, IOException errorException) {
        synchronized (this) {
            if (this.errorCode == null) {
                this.errorCode = rstStatusCode;
                this.errorException = errorException;
                notifyAll();
            }
        }
    }
}
