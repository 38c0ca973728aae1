// Stand-in for Firebase Messaging's WithinAppServiceConnection (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

public class r51 {
    public final Context context;

    public r51(Context context) {
        this.context = context;
    }

    public zb1 b(Intent intent) {
        return new zb1();
    }
}
