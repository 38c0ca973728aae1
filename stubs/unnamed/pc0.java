// Stand-in for WorkManager's Logger.
package unnamed;

import android.util.Log;

public class pc0 {
    private static final pc0 INSTANCE = new pc0();

    public static pc0 e() {
        return INSTANCE;
    }

    public void d(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
