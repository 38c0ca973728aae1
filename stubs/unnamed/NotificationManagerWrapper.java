// Stand-in for AndroidX NotificationManagerCompat (enabled check and tagged notify).
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerWrapper {
    /** Every notification posted through post shares this id; the tag tells them apart. */
    public static final int NOTIFICATION_ID = 1;

    public final Context context;
    public final NotificationManager manager;

    public NotificationManagerWrapper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void post(String tag, Notification notification) {
        manager.notify(tag, NOTIFICATION_ID, notification);
    }
}
