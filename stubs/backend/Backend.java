// Stand-in for the app's backend server, which can't be had here: only the endpoints the app calls, on 127.0.0.1,
// with the HTTP and WebSocket work handed to OkHttp's mockwebserver3. Sign-in is not rebuilt: signIn() hands out a
// session token that the page's `*.session_token` cookie carries. The agent-browser control socket and the call media
// socket send only what the caller (the start's input or a test) gives them.
package backend;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import org.json.JSONObject;

public final class Backend extends Dispatcher {
    public static final String COOKIE_NAME = "prism.session_token";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** user id to the push token it registered. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** "action provider/callId" for each call action posted (reject, hang-up). */
    public final List<String> callActions = new CopyOnWriteArrayList<>();
    /** Text frames the browser sent on the control socket, and the call media texts the app sent. */
    public final List<String> controlFrames = new CopyOnWriteArrayList<>();
    public final List<String> mediaTexts = new CopyOnWriteArrayList<>();
    public volatile long mediaBytes;
    /** Whether the last microphone frame on the call media socket was all zeros (a muted microphone). */
    public volatile boolean mediaSilent;
    /** Call ids whose media stream the server can't take (the upgrade answers 503), as a test or the start's input says. */
    public final java.util.Set<String> refusedStreams = ConcurrentHashMap.newKeySet();
    private volatile WebSocket control;
    private volatile WebSocket media;
    /** Where the stand-in tells what it received, as JSON lines. */
    public volatile Consumer<String> report = line -> { };

    public Backend start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** A fresh session for the user; the value goes into the page's cookie `COOKIE_NAME`. */
    public String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    public boolean sendControl(String text) {
        WebSocket socket = control;
        return socket != null && socket.send(text);
    }

    public boolean sendMedia(String text) {
        WebSocket socket = media;
        return socket != null && socket.send(text);
    }

    public boolean sendMediaAudio(byte[] pcm) {
        WebSocket socket = media;
        return socket != null && socket.send(ByteString.of(pcm));
    }

    public boolean closeMedia() {
        WebSocket socket = media;
        return socket != null && socket.close(1000, "closed by server");
    }

    private String userOf(RecordedRequest request) {
        String header = request.getHeaders().get("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().endsWith(".session_token")) {
                String user = sessions.get(part.substring(eq + 1).trim());
                if (user != null) {
                    return user;
                }
            }
        }
        return null;
    }

    private static MockResponse status(int code, String body) {
        return new MockResponse.Builder().code(code).setHeader("Content-Type", "application/json").body(body).build();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getUrl().encodedPath();
        String method = request.getMethod();
        try {
            if (path.equals("/api/android-browser/control")) {
                String auth = request.getHeaders().get("Authorization");
                String user = auth != null && auth.startsWith("Bearer ") ? tickets.remove(auth.substring(7)) : null;
                if (user == null) {
                    report.accept(new JSONObject().put("control", "refused").toString());
                    return status(401, "{\"error\":\"invalid ticket\"}");
                }
                return new MockResponse.Builder().webSocketUpgrade(new Socket(true, user)).build();
            }
            String user = userOf(request);
            if (user == null) {
                return status(401, "{\"error\":\"not signed in\"}");
            }
            if ("POST".equals(method) && path.equals("/api/notifications/native/register")) {
                String token = new JSONObject(request.getBody().utf8()).optString("token");
                if (token.isEmpty()) {
                    return status(400, "{\"error\":\"token required\"}");
                }
                pushTokens.put(user, token);
                report.accept(new JSONObject().put("registered", token).put("userId", user).toString());
                return status(200, "{\"ok\":true}");
            }
            if ("POST".equals(method) && path.equals("/api/android-browser/device-ticket")) {
                JSONObject body = new JSONObject(request.getBody().utf8());
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, user);
                report.accept(new JSONObject().put("ticket", body.optString("deviceId")).put("userId", user).toString());
                String controlUrl = origin().replace("http://", "ws://") + "/api/android-browser/control";
                return status(200, new JSONObject().put("controlUrl", controlUrl).put("ticket", ticket).put("userId", user).toString());
            }
            String[] parts = path.split("/");
            // /api/calls/<provider>/<callId>/<action>
            if (parts.length == 6 && parts[1].equals("api") && parts[2].equals("calls")) {
                if (parts[5].equals("stream") && refusedStreams.contains(parts[4])) {
                    report.accept(new JSONObject().put("media", "refused").put("callId", parts[4]).toString());
                    return status(503, "{\"error\":\"media unavailable\"}");
                }
                if (parts[5].equals("stream")) {
                    return new MockResponse.Builder().webSocketUpgrade(new Socket(false, user)).build();
                }
                if ("POST".equals(method)) {
                    String action = parts[5] + " " + parts[3] + "/" + parts[4];
                    callActions.add(action);
                    report.accept(new JSONObject().put("call", action).put("userId", user).toString());
                    return status(200, "{\"ok\":true}");
                }
            }
            return status(404, "{\"error\":\"not found\"}");
        } catch (Exception e) {
            return status(400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private final class Socket extends WebSocketListener {
        private final boolean isControl;
        private final String user;

        Socket(boolean isControl, String user) {
            this.isControl = isControl;
            this.user = user;
        }

        private void tell(String what, Object value) {
            try {
                report.accept(new JSONObject().put(isControl ? "control" : "media", what).put("data", value).toString());
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (isControl) {
                control = webSocket;
            } else {
                media = webSocket;
            }
            tell("open", user);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            (isControl ? controlFrames : mediaTexts).add(text);
            tell("frame", text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (mediaBytes == 0) {
                tell("audio", bytes.size());
            }
            mediaBytes += bytes.size();
            boolean silent = true;
            for (int i = 0; i < bytes.size() && silent; i++) {
                silent = bytes.getByte(i) == 0;
            }
            mediaSilent = silent;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            tell("closed", code);
        }
    }
}
