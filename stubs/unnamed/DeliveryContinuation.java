// Stand-in for Firebase Messaging's delivery continuation (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

public class DeliveryContinuation {
    public DeliveryContinuation(Context context, Intent intent, boolean isForeground) {
    }
}
