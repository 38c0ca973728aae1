// Stand-in for the Capgo live-update plugin's download-failure log.
package unnamed;

import android.util.Log;

public final class FailureLog {
    private FailureLog() {
    }

    public static void record(Object target, String id, String version) {
        Log.e("CapgoUpdater", "Download failed for bundle " + id + " (" + version + ")");
    }
}
