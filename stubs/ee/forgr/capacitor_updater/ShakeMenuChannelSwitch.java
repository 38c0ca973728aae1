// Stands in for the live-update plugin's shake-menu channel switch worker.
package ee.forgr.capacitor_updater;

import android.app.AlertDialog;

public class ShakeMenuChannelSwitch implements Runnable {
    public final ShakeMenu a;
    public final String b;
    public final AlertDialog c;

    public ShakeMenuChannelSwitch(ShakeMenu host, String channel, AlertDialog dialog) {
        this.a = host;
        this.b = channel;
        this.c = dialog;
    }

    /** Ends the switch: dismisses the progress dialog on the UI thread and clears the busy flag. */
    @Override
    public void run() {
        this.a.b.runOnUiThread(() -> {
            this.c.dismiss();
            this.a.e = false;
        });
    }
}
