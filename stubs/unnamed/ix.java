// Stand-in for Firebase Messaging's intent delivery callable (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

public class ix implements Callable {
    public ix(Context context, Intent intent, byte kind) {
    }

    @Override
    public Object call() {
        return null;
    }
}
