/*
 * Runnable that runs one of three ShakeMenu steps for a channel name, picked by the action code:
 * applying a preview through host field a, passing the name to host method g, or showing a
 * blocking progress dialog and starting a ShakeMenuChannelSwitch thread that is given the dialog.
 * The first path resets host field e to false on every exit. The last path resets it only when
 * building the dialog fails.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

import ee.forgr.capacitor_updater.ShakeMenu;
import ee.forgr.capacitor_updater.ShakeMenuChannelSwitch;
import prism4.ai.by.lawestro.MainActivity;

public final class ChannelSwitchTask
implements Runnable {
    public final byte action;
    public final ShakeMenu host;
    public final String channel;

    @Override
    public final void run() {
        String channel = this.channel;
        ShakeMenu host = this.host;
        switch (this.action) {
            // UI reactions are posted through runOnUiThread, so this case can be run from a
            // background thread.
            case 0: {
                Activity activity = host.b;
                try {
                    if (!host.a.setPreviewFromShakeMenu(channel)) {
                        // A false result from setPreviewFromShakeMenu is not treated as an
                        // exception; it posts UiRunnable with code 2 instead.
                        activity.runOnUiThread(new UiRunnable(host, (byte)2));
                        return;
                    }
                }
                catch (Exception exception) {
                    host.f.error("Error switching preview: " + exception.getMessage());
                    activity.runOnUiThread(new ExceptionRunnable(host, exception, (byte)5));
                    return;
                }
                finally {
                    host.e = false;
                }
                return;
            }
            case 1: {
                host.g(channel);
                return;
            }
            // Any action other than 0 and 1 lands here; it builds and shows a dialog directly, so
            // it has to run on the UI thread.
            default: {
                MainActivity activity = host.b;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Switching to " + channel);
                    builder.setMessage("Setting channel...");
                    // Not cancelable by back press or outside touch, so only code holding the
                    // dialog reference can close it.
                    builder.setCancelable(false);
                    ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setIndeterminate(true);
                    // The value from host.b(20) is used as equal padding on all four sides of the
                    // progress bar.
                    int n = host.b(20);
                    progressBar.setPadding(n, n, n, n);
                    builder.setView(progressBar);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The shown dialog is handed to the new thread, and e is left unchanged on
                    // this success path.
                    new Thread(new ShakeMenuChannelSwitch(host, channel, alertDialog)).start();
                    return;
                }
                catch (Exception exception) {
                    StringConcats.logException(exception, new StringBuilder("Error selecting channel: "), host.f);
                    host.e = false;
                    return;
                }
            }
        }
    }

    public ChannelSwitchTask(ShakeMenu host, String channel, byte action) {
        this.action = action;
        this.host = host;
        this.channel = channel;
    }
}
