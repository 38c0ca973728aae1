// Stands in for OkHttp's Http2Connection: the push observer, frame writer and pending push stream ids.
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.internal.http2.Http2Writer;

public class Http2Connection {
    public Object pushObserver;
    public Http2Writer writer;
    public final Set currentPushRequests = new LinkedHashSet();
    public ConnectionSettings localSettings = new ConnectionSettings();

    /** Queues a WINDOW_UPDATE frame for the stream (OkHttp's writeWindowUpdateLater); compile-only. */
    public void scheduleWindowUpdate(int streamId, long bytes) {
    }

    /** Returns read bytes to the connection-level flow-control window (updateConnectionFlowControl); compile-only. */
    public void releaseConnectionWindow(long bytes) {
    }
}
