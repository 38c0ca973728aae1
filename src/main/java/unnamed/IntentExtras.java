package unnamed;

import android.content.Intent;
import android.os.ResultReceiver;

/** Typed intent extras (API 33 outline). */
public final class IntentExtras {
    private IntentExtras() {
    }

    /** The ResultReceiver a call-audio prepare request carries under "callResult". */
    public static ResultReceiver getResultReceiver(Intent intent) {
        // This typed overload exists only on API 33 and later. A missing or differently typed
        // extra gives null.
        return intent.getParcelableExtra("callResult", ResultReceiver.class);
    }
}
