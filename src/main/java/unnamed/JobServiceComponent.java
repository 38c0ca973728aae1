/*
 * Holds a ComponentName for SystemJobService, built from the application context of whatever
 * Context is passed in, plus a log tag made by LogFactory.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class JobServiceComponent {
    public static final String TAG = LogFactory.tagWithPrefix("SystemJobInfoConverter");
    public final ComponentName serviceComponent;

    public JobServiceComponent(Context context, Clock clock) {
        Context applicationContext = context.getApplicationContext();
        this.serviceComponent = new ComponentName(applicationContext, SystemJobService.class);
    }
}
