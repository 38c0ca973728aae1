// Stand-in for Firebase Messaging's WithinAppServiceConnection (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

public class WithinAppServiceConnection {
    public final Context context;

    public WithinAppServiceConnection(Context context) {
        this.context = context;
    }

    /**
     * The intent is ignored and nothing is sent; Firebase delivers it to its service.
     */
    public PlayTask b(Intent intent) {
        return new PlayTask();
    }
}
