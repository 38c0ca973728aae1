package unnamed;

import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Decodes a page script's value for the command that ran it. WebView hands back the script's
 * string result JSON-quoted, so it is unquoted first and then parsed as an object. Results for a
 * command that is no longer active are dropped.
 */
public final class EvalCallback implements ValueCallback<String> {
    public final BrowserCommands commands;
    public final String commandId;
    public final ScriptCallback callback;

    public EvalCallback(BrowserCommands commands, String commandId, ScriptCallback callback) {
        this.commands = commands;
        this.commandId = commandId;
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!commands.isActive(commandId)) {
            return;
        }
        String error = null;
        JSONObject result = null;
        try {
            if (value == null || "null".equals(value)) {
                error = "Android browser script returned no result.";
            } else {
                Object decoded = new JSONTokener(value).nextValue();
                result = decoded instanceof JSONObject ? (JSONObject) decoded : new JSONObject(String.valueOf(decoded));
            }
        } catch (Exception e) {
            error = EmojiInitCallback.errorMessage(e);
        }
        try {
            callback.onResult(error, result);
        } catch (RuntimeException e) {
            // A follow-up step that fails (for example a click outside the viewport) ends the command.
            if (commands.isActive(commandId)) {
                commands.finish(commandId, EmojiInitCallback.errorResult(EmojiInitCallback.errorMessage(e)));
            }
        }
    }
}
