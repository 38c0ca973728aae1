package unnamed;

import org.json.JSONObject;

/** One queued control-server command: its request id, its payload and where the result goes. */
public final class BrowserCommand {
    public final String id;
    public final JSONObject payload;
    /**
     * The presentation that sends this command's result back over its control socket.
     */
    public final CommandCompletion callback;

    public BrowserCommand(String id, JSONObject payload, CommandCompletion callback) {
        this.id = id;
        this.payload = payload;
        this.callback = callback;
    }
}
