// Stand-in for Firebase Messaging's delivery continuation (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

public class p2 {
    public p2(Context context, Intent intent, boolean isForeground) {
    }
}
