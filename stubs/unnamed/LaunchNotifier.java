// Stand-in for the Capgo live-update plugin's launch listener hub: tells waiting launches which bundle to use.
package unnamed;

import android.util.Log;

public class LaunchNotifier {
    public void emitLaunchDownloadReady(BundleRecord bundle, String message) {
        Log.i("CapgoUpdater", message + ": " + (bundle == null ? null : bundle.id));
    }
}
