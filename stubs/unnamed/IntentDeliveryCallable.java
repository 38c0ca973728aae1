// Stand-in for Firebase Messaging's intent delivery callable (compile-only).
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

public class IntentDeliveryCallable implements Callable {
    public IntentDeliveryCallable(Context context, Intent intent, byte kind) {
    }

    @Override
    public Object call() {
        return null;
    }
}
