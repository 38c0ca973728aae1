package unnamed;

import android.app.NotificationManager;
import android.net.Uri;

/** Do Not Disturb caller filter (API 33 outline). */
public final class CallFilterCompat {
    private CallFilterCompat() {
    }

    /** Telegram and WhatsApp calls carry no phone number, so the empty URI is matched. */
    public static boolean matchesCallFilter(NotificationManager manager) {
        // True when the current Do Not Disturb filter lets such a call through.
        return manager.matchesCallFilter(Uri.EMPTY);
    }
}
