package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Typed foreground start (API 34 and later). */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    /** Notification 7402 with the special-use type the manifest declares for the browser. */
    public static void startForeground(Service service, Notification notification) {
        // The typed startForeground overload needs API 29 or later. The type passed must be one
        // the manifest declares for this service, or the platform throws.
        service.startForeground(7402, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    /** Incoming-call ringing (4101) or the call-sound test (4102), typed as media playback. */
    public static void startForeground(Service service, int id, Notification notification) {
        // The same id must be used again for later updates or a stop of this notification.
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    /** The ongoing call's notification 4102, typed as microphone use (API 30 and later). */
    public static void startApi30(Service service, Notification notification) {
        service.startForeground(4102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    /** API 29 has no microphone type; the types the manifest declares are used. */
    public static void startApi29(Service service, Notification notification) {
        // FOREGROUND_SERVICE_TYPE_MANIFEST stands for every type the manifest lists for this
        // service.
        service.startForeground(4102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
}
