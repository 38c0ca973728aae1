package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's notification channels (API 26 and later). */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    /** High importance so a ringing call can show heads-up; callers add description, vibration and sound. */
    public static NotificationChannel createIncomingCallChannel() {
        // Android keeps a created channel's settings, so changing them needs a new channel id.
        return new NotificationChannel("prism.incoming_calls.v1", "Incoming calls", NotificationManager.IMPORTANCE_HIGH);
    }
}
