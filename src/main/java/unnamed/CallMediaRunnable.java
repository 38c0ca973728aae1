package unnamed;

import prism4.ai.by.lawestro.CallMediaPlugin;

/** Runs a call media request on the UI thread: 0 attach the call session, 1 set mute. */
public final class CallMediaRunnable implements Runnable {
    public final CallMediaPlugin plugin;
    public final PluginCall call;
    public final byte kind;

    public CallMediaRunnable(CallMediaPlugin plugin, PluginCall call, byte kind) {
        this.plugin = plugin;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 is handled as set mute.
        if (kind == 0) {
            CallMediaPlugin.runAttach(plugin, call);
        } else {
            CallMediaPlugin.runSetMuted(plugin, call);
        }
    }
}
