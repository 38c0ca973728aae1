package unnamed;

/**
 * Listener of the control WebSocket. Messages are handled on the presentation's main thread; a
 * failed or closed socket is dropped if it is still the current one (there is no reconnect).
 */
public final class ControlConnectCallback extends ControlMessageSource.Listener {
    public final AgentBrowserPresentation presentation;

    public ControlConnectCallback(AgentBrowserPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void onMessage(ControlMessageSource socket, String text) {
        // Messages are posted rather than handled here, so commands run on the main thread in
        // arrival order.
        presentation.mainHandler.post(new SwitchRunnable(socket, presentation, text, (byte) 5));
    }

    @Override
    public void onClosing(ControlMessageSource socket, int code, String reason) {
        // The peer's close is answered with normal closure 1000, then the socket is dropped like a
        // closed one.
        socket.close(1000, null);
        onClosed(socket, code, reason);
    }

    @Override
    public void onClosed(ControlMessageSource socket, int code, String reason) {
        // Posted so that the presentation's socket field is only read and written on the main
        // thread.
        presentation.mainHandler.post(() -> drop(socket));
    }

    @Override
    public void onFailure(ControlMessageSource socket, Exception error, HttpResponse response) {
        presentation.mainHandler.post(() -> drop(socket));
    }

    private void drop(ControlMessageSource socket) {
        // A stale socket's close or failure must not clear a newer connection.
        if (presentation.socket == socket) {
            presentation.socket = null;
            AgentBrowserPresentation.logInfo("Agent Browser connection failed.");
        }
    }
}
