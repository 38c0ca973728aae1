package unnamed;

import java.util.function.Consumer;

import org.json.JSONObject;

/** The page snapshot is the successful result of the active command. */
public final class SnapshotConsumer implements Consumer<JSONObject> {
    public final BrowserCommands commands;

    public SnapshotConsumer(BrowserCommands commands) {
        this.commands = commands;
    }

    @Override
    public void accept(JSONObject snapshot) {
        // ok is set on the snapshot object itself, so that same object becomes the command result.
        EmojiInitCallback.put(snapshot, "ok", Boolean.TRUE);
        commands.completeActive(snapshot);
    }
}
