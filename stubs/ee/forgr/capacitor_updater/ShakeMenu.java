// Stands in for the live-update plugin's shake menu (capacitor-updater ShakeMenu).
package ee.forgr.capacitor_updater;

import android.app.AlertDialog;

import prism4.ai.by.lawestro.MainActivity;
import unnamed.UpdaterLogger;

public class ShakeMenu {
    public CapacitorUpdaterPlugin a;
    public MainActivity b;
    public boolean e;
    public UpdaterLogger f;

    /** Converts dp to pixels for the host activity's display. */
    public int b(int dp) {
        return (int) (dp * this.b.getResources().getDisplayMetrics().density);
    }

    /** Shows a message to the user. */
    public void g(String message) {
        new AlertDialog.Builder(this.b).setMessage(message).setPositiveButton("OK", null).show();
    }
}
