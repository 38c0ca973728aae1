// Stands in for capacitor-updater shake-menu UI-thread lambdas (also named DialogTask): 4 closes the dialog, 5 shows an error.
package unnamed;

import android.app.AlertDialog;

import ee.forgr.capacitor_updater.ShakeMenu;

public final class ExceptionRunnable implements Runnable {
    public final ShakeMenu host;
    public final Object arg;
    public final byte kind;

    public ExceptionRunnable(ShakeMenu host, Object arg, byte kind) {
        this.host = host;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 4:
                ((AlertDialog) this.arg).dismiss();
                this.host.e = false;
                return;
            default:
                this.host.g("Error switching preview: " + ((Exception) this.arg).getMessage());
                return;
        }
    }
}
