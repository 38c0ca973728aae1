package unnamed;

import kotlin.jvm.functions.Function1;

import prism4.ai.by.lawestro.CallMediaPlugin;

/** The call media plugin's listener for published call states. */
public final class CallStateHandler implements Function1<Object, Object> {
    public final CallMediaPlugin plugin;
    public final byte kind;

    public CallStateHandler(CallMediaPlugin plugin, byte kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object state) {
        // The cast requires every published state to be a JSObject. The listener's result is
        // passed back unchanged.
        return CallMediaPlugin.runListener(plugin, (JSObject) state);
    }
}
