// Stand-in for AndroidX NotificationCompat.Style (applies itself to the platform builder).
package unnamed;

import android.app.Notification;

public abstract class NotificationStyle {
    public abstract void apply(Notification.Builder builder);
}
