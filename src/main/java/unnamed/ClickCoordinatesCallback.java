package unnamed;

import android.webkit.WebView;

import org.json.JSONObject;

/** Taps page coordinates once the page's inner size is known, then awaits the page. */
public final class ClickCoordinatesCallback implements ScriptCallback {
    public final BrowserCommands commands;
    public final double x;
    public final double y;
    public final WebView view;

    public ClickCoordinatesCallback(BrowserCommands commands, double x, double y, WebView view) {
        this.commands = commands;
        this.x = x;
        this.y = y;
        this.view = view;
    }

    @Override
    public void onResult(String error, JSONObject result) {
        // result is read only when error is null. Either error ends the command without a tap.
        if (error != null || result.has("error")) {
            commands.completeActive(EmojiInitCallback.errorResult(error != null ? error : result.optString("error")));
            return;
        }
        // The page's inner size goes with the coordinates, so dispatchClick can map page px to the
        // view.
        BrowserCommands.dispatchClick(view, x, y, result.optDouble("width"), result.optDouble("height"));
        // The page is awaited starting from the url as it was at the tap.
        commands.awaitLoad(view, view.getUrl());
    }
}
