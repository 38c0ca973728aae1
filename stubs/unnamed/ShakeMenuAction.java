// Stand-in for a Capgo live-update shake-menu choice: leave (mode 0) or reload the preview session of the plugin.
package unnamed;

import ee.forgr.capacitor_updater.CapacitorUpdaterPlugin;

public class ShakeMenuAction {
    public int mode;
    public CapacitorUpdaterPlugin plugin;
}
