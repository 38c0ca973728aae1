/*
 * Runnable that carries a plugin instance and one string argument. When run, it passes both to one
 * of four static methods of the plugin class, chosen by an action byte.
 */
package unnamed;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

public final class PluginCallRunnable implements Runnable {
    public final byte action;
    public final CapacitorUpdaterPlugin plugin;
    public final String argument;

    public PluginCallRunnable(CapacitorUpdaterPlugin capacitorUpdaterPlugin, String str, byte b) {
        this.action = b;
        this.plugin = capacitorUpdaterPlugin;
        this.argument = str;
    }

    // The action code selects which plugin callback receives the argument.
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CapacitorUpdaterPlugin.G(this.plugin, this.argument);
                break;
            case 1:
                CapacitorUpdaterPlugin.b0(this.plugin, this.argument);
                break;
            case 2:
                CapacitorUpdaterPlugin.v(this.plugin, this.argument);
                break;
            // Any action code other than 0, 1 or 2 ends up here.
            default:
                CapacitorUpdaterPlugin.i(this.plugin, this.argument);
                break;
        }
    }
}
