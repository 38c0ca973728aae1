package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.Surface;

/** Typed parcelable reads (API 33 and later). */
public final class ParcelableExtras {
    private ParcelableExtras() {
    }

    /**
     * These methods return Object, so callers must cast the result. A missing key or a different
     * type gives null.
     */
    public static Object getSurface(Bundle bundle) {
        // The typed getParcelable overload exists only on API 33 and later.
        return bundle.getParcelable("surface", Surface.class);
    }

    public static Object getMotionEvent(Bundle bundle) {
        return bundle.getParcelable("touchEvent", MotionEvent.class);
    }

    public static Object getResultReceiver(Intent intent) {
        // This uses the "startResult" key, unlike the "callResult" that IntentExtras reads.
        return intent.getParcelableExtra("startResult", ResultReceiver.class);
    }
}
