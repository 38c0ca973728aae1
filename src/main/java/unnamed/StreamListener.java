/*
 * A base listener that ignores settings messages and refuses each new stream by closing it with
 * REFUSED_STREAM. A null settings argument throws NullPointerException.
 */
package unnamed;

import okhttp3.internal.http2.ErrorCode;

public abstract class StreamListener {
    public static final DefaultStreamListener DEFAULT_INSTANCE = new DefaultStreamListener();

    public void onMessage(Http2Connection connection, ConnectionSettings settings) {
        settings.getClass();
    }

    public void refuseStream(FrameStream stream) {
      stream.close(ErrorCode.REFUSED_STREAM, null);
    }
}
