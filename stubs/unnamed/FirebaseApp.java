// Stand-in for FirebaseApp (its application context).
package unnamed;

import android.content.Context;

public class FirebaseApp {
    public Context context;

    public void ensureInitialized() {
        if (context == null) {
            throw new IllegalStateException("FirebaseApp was not initialized.");
        }
    }
}
