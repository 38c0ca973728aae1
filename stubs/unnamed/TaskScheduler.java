// Stand-in for OkHttp's Request under an invented name, built from the request builder (ComponentContainer) and handed to okhttp3.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

public class TaskScheduler {
    public final okhttp3.Request request;

    /** The builder's url (ws/wss already turned into http/https), method and name/value header pairs. */
    public TaskScheduler(ComponentContainer builder) {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(String.valueOf(builder.dependencies));
        ArrayList headers = ((AssetRequestRouter) builder.listeners).bindings;
        for (int i = 0; i + 1 < headers.size(); i += 2) {
            request.addHeader((String) headers.get(i), (String) headers.get(i + 1));
        }
        request.method(String.valueOf(builder.method), null);
        this.request = request.build();
    }

    /** Firebase Messaging's GmsRpc role (ComponentContainer.getToken): its app holder. */
    public Object context;

    /** GmsRpc.send: the token request task; this stand-in has no Play services to ask (compile-only). */
    public PendingTask schedule(Object metadata, Bundle extras, boolean installationIdEnabled) {
        // Always throws, where GmsRpc.send returns the token request task.
        throw new UnsupportedOperationException("Google Play services are not available.");
    }

    /** OkHttp's TaskQueue role (RealWebSocket's task queue): schedules a task after a delay (compile-only). */
    public void schedule(NamedTask task, long delayNanos) {
    }
}
