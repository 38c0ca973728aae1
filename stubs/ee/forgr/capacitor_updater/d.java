// Stands in for the live-update plugin's shake-menu channel switch worker (obfuscated as d).
package ee.forgr.capacitor_updater;

import android.app.AlertDialog;

public class d implements Runnable {
    public final e a;
    public final String b;
    public final AlertDialog c;

    public d(e host, String channel, AlertDialog dialog) {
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
