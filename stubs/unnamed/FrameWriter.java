// Stand-in for OkHttp's WebSocketWriter.
package unnamed;

import java.util.Random;

public final class FrameWriter {
    public FrameWriter(FrameSink sink, Random random, boolean perMessageDeflate, boolean noContextTakeover,
                       long minimumDeflateSize) {
    }
}
