/*
 * Hands each newly created activity to ActivityTracker after checking that the activity is not
 * null.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCallbacks extends ActivityCallbackBase {
   @Override
   public void onActivityCreated(Activity activity, Bundle bundle) {
      activity.getClass();
      int mode = ActivityTrackerState.mode;
      ActivityTracker.track(activity);
   }
}
