package unnamed;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The page state is the successful result of the active command; when the url before the action
 * is known, "navigated" tells whether the page moved away from it.
 */
public final class StateConsumer implements Consumer<JSONObject> {
    public final String previousUrl;
    public final BrowserCommands commands;

    public StateConsumer(String previousUrl, BrowserCommands commands) {
        this.previousUrl = previousUrl;
        this.commands = commands;
    }

    @Override
    public void accept(JSONObject state) {
        EmojiInitCallback.put(state, "ok", Boolean.TRUE);
        // Without a previous url, the result carries no "navigated" key at all.
        if (previousUrl != null) {
            // optString gives "" when the state has no url, which counts as navigated from any
            // non-empty previous url.
            EmojiInitCallback.put(state, "navigated", !previousUrl.equals(state.optString("url")));
        }
        commands.completeActive(state);
    }
}
