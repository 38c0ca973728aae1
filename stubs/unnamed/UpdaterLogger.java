// Stand-in for the Capgo live-update plugin's Logger; writes to android.util.Log.
package unnamed;

import android.util.Log;

public class UpdaterLogger {
    public void debug(String message) {
        Log.d("CapgoUpdater", message);
    }

    public void info(String message) {
        Log.i("CapgoUpdater", message);
    }

    public void error(String message) {
        Log.e("CapgoUpdater", message);
    }

    public void warn(String message) {
        Log.w("CapgoUpdater", message);
    }

    /** The plugin logger's info form under its short name. */
    public void c(String message) {
        info(message);
    }
}
