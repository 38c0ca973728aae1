package unnamed;

/**
 * Reports the state after a viewport change has been laid out; the state carries the set viewport
 * (kind 1) or, after a reset (kind 0), the page's own.
 */
public final class ViewportCallback implements Runnable {
    public final BrowserCommands commands;
    public final byte kind;

    public ViewportCallback(BrowserCommands commands, byte kind) {
        this.commands = commands;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The same report serves both kinds, because the state read after layout already carries
        // the right viewport.
        commands.sendState(null);
    }
}
