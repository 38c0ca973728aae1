package unnamed;

import android.os.IBinder;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

import prism4.ai.by.lawestro.AgentBrowserService;
import prism4.ai.by.lawestro.CallAudioRoutePlugin;

/** Runs one of several deferred actions, selected by kind; first and second depend on the kind. */
public final class ExecuteRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final byte kind;

    public ExecuteRunnable(Object first, Object second, byte kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // A browser command ran out of time.
                BrowserCommands commands = (BrowserCommands) first;
                String commandId = (String) second;
                if (commands.isActive(commandId)) {
                    commands.finish(commandId, EmojiInitCallback.errorResult("Android browser command timed out."));
                }
                return;
            }
            case 1:
                // A key from the local keyboard proxy, handed on from its input thread.
                ((BrowserInputConnection) first).sendKeyEvent((KeyEvent) second);
                return;
            case 4:
                fetchBootstrap((AgentBrowserPresentation) first, (String) second);
                return;
            case 5: {
                // The live view's process died; only the host that is still attached is detached.
                AgentBrowserService service = (AgentBrowserService) second;
                if (service.clientBinder == first) {
                    service.detachHost(true);
                }
                return;
            }
            case 7:
                // Starting the handset call audio, on the UI thread.
                CallAudioRoutePlugin.runPrepare((PluginCall) first, (CallAudioRoutePlugin) second);
                return;
            case 8:
                // A message of the native call socket, dropped once the call media has closed.
                if (!((NativeCallSession) first).closed.get()) {
                    ((Function0<?>) second).invoke();
                }
                return;
            case 25:
                // The saves of previews dropped when a page started are cleaned up on the worker.
                for (Object save : (java.util.List) first) {
                    ((prism4.ai.by.lawestro.LocalFilesPlugin) second).files.cleanup((BinarySave) save);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Debug builds only: reads the control URL and ticket from the lab bootstrap address and
     * connects with them on the main thread.
     */
    private static void fetchBootstrap(AgentBrowserPresentation presentation, String bootstrapUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(bootstrapUrl).openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(4000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IllegalStateException("Agent Browser bootstrap failed (" + code + ").");
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream input = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) >= 0 && body.size() <= 65536) {
                        body.write(buffer, 0, read);
                    }
                }
                JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                String controlUrl = PhoneControlKind.trimToNull(json.optString("controlUrl"));
                String ticket = PhoneControlKind.trimToNull(json.optString("ticket"));
                if (controlUrl == null || ticket == null) {
                    throw new IllegalStateException("Agent Browser bootstrap is incomplete.");
                }
                presentation.mainHandler.post(new SwitchRunnable(presentation, ticket, controlUrl, (byte) 3));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AgentBrowserPresentation.logInfo("Agent Browser bootstrap failed.");
        }
    }
}
