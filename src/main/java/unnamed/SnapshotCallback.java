package unnamed;

import android.webkit.WebView;

import java.util.function.Consumer;

import org.json.JSONObject;

/** Completes a page snapshot with the tab list and any set viewport, then hands it on. */
public final class SnapshotCallback implements ScriptCallback {
    public final BrowserCommands commands;
    public final WebView view;
    public final Consumer consumer;
    public final byte kind;

    public SnapshotCallback(BrowserCommands commands, WebView view, Consumer consumer, byte kind) {
        this.commands = commands;
        this.view = view;
        this.consumer = consumer;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(String error, JSONObject result) {
        // result is read only when error is null. A JSON "error" field also fails the command, and
        // the consumer is then never called.
        if (error != null || result.has("error")) {
            commands.completeActive(EmojiInitCallback.errorResult(error != null ? error : result.optString("error")));
            return;
        }
        EmojiInitCallback.put(result, "tabs", commands.browser.describeTabs());
        // The viewport is added only once one has been set.
        if (commands.viewport != null) {
            EmojiInitCallback.put(result, "viewport", commands.viewport);
        }
        consumer.accept(result);
    }
}
