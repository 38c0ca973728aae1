/*
 * A Handler bound to a given looper, optionally with a callback; the byte-variant constructor also
 * fetches the main looper and discards it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper, byte variant) {
        super(looper);
        Looper.getMainLooper();
    }

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
