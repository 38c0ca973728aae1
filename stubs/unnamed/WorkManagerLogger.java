// Stand-in for WorkManager's Logger.
package unnamed;

import android.util.Log;

public class WorkManagerLogger {
    private static final WorkManagerLogger INSTANCE = new WorkManagerLogger();

    public static WorkManagerLogger e() {
        return INSTANCE;
    }

    public void d(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
