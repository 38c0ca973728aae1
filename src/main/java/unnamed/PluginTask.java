/*
 * Runnable that forwards a plugin call, its JSON arguments and a bundle id to one of two static
 * CapacitorUpdaterPlugin methods. The constructor overload picks the method: both take the same
 * four values, and only their parameter order differs. That order sets mode 0, which calls a0, or
 * mode 1, which calls T.
 */
package unnamed;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

import org.json.JSONArray;

public final class PluginTask implements Runnable {
    public final byte mode;
    public final CapacitorUpdaterPlugin plugin;
    public final PluginCall pluginCall;
    public final JSONArray args;
    public final String bundleId;

    public PluginTask(CapacitorUpdaterPlugin plugin, PluginCall pluginCall, JSONArray args, String bundleId) {
        this.mode = 0;
        this.plugin = plugin;
        this.pluginCall = pluginCall;
        this.args = args;
        this.bundleId = bundleId;
    }

    public PluginTask(CapacitorUpdaterPlugin plugin, String bundleId, JSONArray args, PluginCall pluginCall) {
        this.mode = 1;
        this.plugin = plugin;
        this.bundleId = bundleId;
        this.args = args;
        this.pluginCall = pluginCall;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        PluginCall pluginCall = this.pluginCall;
        JSONArray args = this.args;
        String bundleId = this.bundleId;
        CapacitorUpdaterPlugin plugin = this.plugin;
        // Both branches pass the values in the same order, whichever constructor built the task.
        switch (mode) {
            case 0:
                CapacitorUpdaterPlugin.a0(plugin, pluginCall, args, bundleId);
                return;
            default:
                CapacitorUpdaterPlugin.T(plugin, pluginCall, args, bundleId);
                return;
        }
    }
}
