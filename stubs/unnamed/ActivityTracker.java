// Stand-in for AndroidX lifecycle's ReportFragment.injectIfNeededIn.
package unnamed;

import android.app.Activity;

public final class ActivityTracker {
    /**
     * Does nothing here; ReportFragment.injectIfNeededIn attaches lifecycle reporting to the
     * activity.
     */
    public static void track(Activity activity) {
    }
}
