package unnamed;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * For scripts that act on the page: an error ends the command; otherwise the command either waits
 * for the page to settle and reports its state (waitForLoad) or reports the script's own result.
 */
public final class ScriptResultCallback implements ScriptCallback {
    public final BrowserCommands commands;
    public final boolean waitForLoad;
    public final WebView view;

    public ScriptResultCallback(BrowserCommands commands, boolean waitForLoad, WebView view) {
        this.commands = commands;
        this.waitForLoad = waitForLoad;
        this.view = view;
    }

    @Override
    public void onResult(String error, JSONObject result) {
        // result is read only when error is null. A JSON "error" field also counts as failure.
        if (error != null || result.has("error")) {
            commands.completeActive(EmojiInitCallback.errorResult(error != null ? error : result.optString("error")));
        } else if (waitForLoad) {
            // The script's own result is dropped; the settled page state answers the command
            // instead.
            commands.awaitLoad(view, null);
        } else {
            commands.completeActive(result);
        }
    }
}
