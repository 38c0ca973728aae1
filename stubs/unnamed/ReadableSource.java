// Stands in for okio.Source as this code calls it (read takes the byte count first, then the sink).
package unnamed;

import java.io.Closeable;

public interface ReadableSource extends Closeable {
    long read(long byteCount, DataBuffer sink);

    StreamTimeout timeout();

    @Override
    void close();
}
