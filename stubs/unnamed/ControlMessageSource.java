// Stand-in for OkHttp's RealWebSocket, as its connect callback (FileBridgeCommand) drives it.
package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Random;

public class ControlMessageSource {
    public final ArrayDeque<Object> pendingQueue = new ArrayDeque<>();
    public final Random random = new Random();
    public DeflateNegotiation negotiation;
    public String name;
    public ExchangeStreams streams;
    public FrameWriter writer;
    public WriterTask writerTask;
    public FrameReader reader;
    public TaskScheduler taskQueue;
    public Listener listener;
    public long minimumDeflateSize;
    public long pingIntervalMillis;
    public int receivedCloseCode = -1;

    /** OkHttp's WebSocketListener. */
    public abstract static class Listener {
        public void onOpen(ControlMessageSource webSocket, HttpResponse response) {
        }

        public void onFailure(ControlMessageSource webSocket, Exception error, HttpResponse response) {
        }

        public void onMessage(ControlMessageSource webSocket, String text) {
        }

        public void onMessage(ControlMessageSource webSocket, okio.ByteString bytes) {
        }

        public void onClosing(ControlMessageSource webSocket, int code, String reason) {
        }

        public void onClosed(ControlMessageSource webSocket, int code, String reason) {
        }
    }

    /** The okhttp3 WebSocket that does the real work once the client has opened it. */
    public volatile okhttp3.WebSocket delegate;

    /** OkHttpClient.newWebSocket as this code calls it: the okhttp3 socket's events reach the listener through the returned socket. */
    public static ControlMessageSource connect(okhttp3.OkHttpClient client, TaskScheduler request, Listener listener) {
        ControlMessageSource socket = new ControlMessageSource();
        socket.listener = listener;
        socket.delegate = client.newWebSocket(request.request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                listener.onOpen(socket, null);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                listener.onMessage(socket, text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes) {
                listener.onMessage(socket, bytes);
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClosing(socket, code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClosed(socket, code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable error, okhttp3.Response response) {
                listener.onFailure(socket, error instanceof Exception ? (Exception) error : new Exception(error), null);
            }
        });
        return socket;
    }

    public boolean send(String text) {
        okhttp3.WebSocket socket = delegate;
        return socket != null && socket.send(text);
    }

    public boolean send(okio.ByteString bytes) {
        okhttp3.WebSocket socket = delegate;
        return socket != null && socket.send(bytes);
    }

    public StreamExchange checkResponse(HttpResponse response) throws IOException {
        throw new IOException("Expected HTTP 101 response");
    }

    public static void fail(ControlMessageSource webSocket, Exception error, HttpResponse response, int mask) {
        synchronized (webSocket) {
            webSocket.receivedCloseCode = 1006;
        }
        if (webSocket.listener != null) {
            webSocket.listener.onFailure(webSocket, error, response);
        }
    }

    public synchronized boolean close(int code, String reason) {
        pendingQueue.clear();
        okhttp3.WebSocket socket = delegate;
        if (socket != null) {
            return socket.close(code, reason);
        }
        return true;
    }

    public void runWriter() {
    }

    public void finishReader() {
    }
}
