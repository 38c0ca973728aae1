// Stand-in for AndroidX NotificationCompat.BigTextStyle.
package unnamed;

import android.app.Notification;

public class ExpandedTextStyle extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public void apply(Notification.Builder builder) {
        builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
    }
}
