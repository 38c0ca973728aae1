// Stand-in for Okio's BufferedSource a WebSocketReader reads frames from.
package unnamed;

public interface FrameSource {
}
