// Stand-in for the live-update plugin's install-state listener (holds its plugin).
package unnamed;

public class gg implements m70 {
    public ee.forgr.capacitor_updater.CapacitorUpdaterPlugin a;
}
