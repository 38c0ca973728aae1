// Stand-in for the live-update plugin's install-state listener (holds its plugin).
package unnamed;

public class UpdaterInstallStateListener implements InstallStateUpdatedListener {
    public ee.forgr.capacitor_updater.CapacitorUpdaterPlugin a;
}
