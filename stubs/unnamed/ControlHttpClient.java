// Stand-in for OkHttp's OkHttpClient under an invented name; the real HTTP and WebSocket work is done by okhttp3.
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class ControlHttpClient {
    public final okhttp3.Dispatcher dispatcher;
    public final okhttp3.ConnectionPool connectionPool;
    public final OkHttpClient client;

    public ControlHttpClient(ControlHttpClientBuilder builder) {
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeoutMillis, TimeUnit.MILLISECONDS)
                .callTimeout(builder.callTimeoutMillis, TimeUnit.MILLISECONDS)
                .followRedirects(builder.followRedirects)
                .followSslRedirects(builder.followSslRedirects)
                .pingInterval(builder.pingInterval, TimeUnit.MILLISECONDS)
                .build();
        dispatcher = client.dispatcher();
        connectionPool = client.connectionPool();
    }

    /** Opens a WebSocket for the request; the listener hears about it through the returned socket. */
    public ControlMessageSource connect(TaskScheduler request, ControlMessageSource.Listener listener) {
        ControlMessageSource socket = new ControlMessageSource();
        socket.listener = listener;
        socket.delegate = client.newWebSocket(request.request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                listener.onOpen(socket, null);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onMessage(socket, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
                listener.onMessage(socket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                listener.onClosing(socket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                listener.onClosed(socket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable error, Response response) {
                listener.onFailure(socket, error instanceof Exception ? (Exception) error : new Exception(error), null);
            }
        });
        return socket;
    }
}
