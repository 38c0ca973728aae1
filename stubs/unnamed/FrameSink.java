// Stand-in for OkHttp's frame sinks (Http2Stream.FramingSink; the sink a WebSocketWriter writes to).
package unnamed;

public class FrameSink {
    public boolean finished;
    public boolean closed;
}
