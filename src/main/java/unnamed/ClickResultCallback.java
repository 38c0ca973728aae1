package unnamed;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Kind 0: the element's centre came back, so it is tapped and the page awaited. Kind 1: a read-only
 * script's result is the command's result.
 */
public final class ClickResultCallback implements ScriptCallback {
    public final BrowserCommands commands;
    public final WebView view;
    public final byte kind;

    public ClickResultCallback(BrowserCommands commands, WebView view, byte kind) {
        this.commands = commands;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onResult(String error, JSONObject result) {
        // result is read only when error is null. Either error ends the command untapped.
        if (error != null || result.has("error")) {
            commands.completeActive(EmojiInitCallback.errorResult(error != null ? error : result.optString("error")));
            return;
        }
        if (kind == 0) {
            // The viewport size comes with the centre, so the tap can be mapped from page px to
            // the view.
            BrowserCommands.dispatchClick(view, result.optDouble("x"), result.optDouble("y"),
                    result.optDouble("viewportWidth"), result.optDouble("viewportHeight"));
            commands.awaitLoad(view, view.getUrl());
        } else {
            // Any kind other than 0 returns the script result unchanged.
            commands.completeActive(result);
        }
    }
}
