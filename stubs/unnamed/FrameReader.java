// Stand-in for OkHttp's WebSocketReader.
package unnamed;

import java.io.IOException;

public final class FrameReader {
    public FrameReader(okio.BufferedSource source, ControlMessageSource frameCallback, boolean perMessageDeflate,
                       boolean noContextTakeover) {
    }

    /**
     * Always throws, unlike OkHttp's WebSocketReader, which reads one frame.
     */
    public void processNextFrame() throws IOException {
        throw new IOException("WebSocket frames are not read here.");
    }
}
