// Stands in for the receiver a BundleDispatchTask hands its Bundle to (library not identified).
package unnamed;

import android.os.Bundle;

public interface BundleReceiver {
    void processBundle(Bundle bundle);

    void deliverBundle(Bundle bundle);
}
