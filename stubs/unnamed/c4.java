// Stand-in for a Firebase Messaging completion listener (compile-only).
package unnamed;

import android.content.Intent;

public class c4 {
    public c4(Intent intent, byte kind) {
    }
}
