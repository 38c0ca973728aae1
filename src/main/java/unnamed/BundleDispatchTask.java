/*
 * Runnable that hands one Bundle to a BundleReceiver, and the action code fixed at construction
 * picks which receiver method gets it.
 */
package unnamed;

import android.os.Bundle;

public final class BundleDispatchTask
implements Runnable {
    public final byte action;
    public final BundleReceiver target;
    public final Bundle bundle;

    public BundleDispatchTask(BundleReceiver receiver, Bundle bundle, byte action) {
        this.action = action;
        this.target = receiver;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        Bundle bundle = this.bundle;
        BundleReceiver target = this.target;
        // Only action 0 goes to processBundle; every other code, not just 1, falls through to
        // deliverBundle.
        switch (this.action) {
            case 0: {
                target.processBundle(bundle);
                return;
            }
            default: {
                target.deliverBundle(bundle);
                return;
            }
        }
    }
}
