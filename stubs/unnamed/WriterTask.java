// Stand-in for OkHttp's RealWebSocket.WriterTask.
package unnamed;

public final class WriterTask {
    public WriterTask(ControlMessageSource webSocket) {
    }
}
