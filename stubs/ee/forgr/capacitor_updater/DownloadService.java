// Stand-in for the live-update plugin's DownloadService (its static logger holder `e`).
package ee.forgr.capacitor_updater;

public class DownloadService {
    public static Logger e;

    public static class Logger {
        public void b(String message) {
            android.util.Log.w("CapacitorUpdater", message);
        }
    }
}
