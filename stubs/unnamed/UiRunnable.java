// Stands in for a capacitor-updater shake-menu UI-thread lambda that tells the user a preview was not switched.
package unnamed;

import ee.forgr.capacitor_updater.ShakeMenu;

public final class UiRunnable implements Runnable {
    public final ShakeMenu host;
    public final byte kind;

    public UiRunnable(ShakeMenu host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.host.g("Preview channel was not switched");
    }
}
