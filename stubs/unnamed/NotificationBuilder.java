// Stand-in for AndroidX NotificationCompat.Builder: fields set by the app, built into a platform Notification.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /** Carries icon, when, defaults and flags, as NotificationCompat.Builder's mNotification. */
    public final Notification notification = new Notification();
    public final ArrayList<Notification.Action> actions = new ArrayList<>();
    public Bundle extras;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public String category;
    public int priority;
    public int visibility;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public boolean localOnly;
    public boolean ongoing;
    public long timeoutAfter;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public NotificationStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = -1;
    }

    /** Texts are cut to 5120 characters, as NotificationCompat does. */
    public static CharSequence toCharSequence(CharSequence text) {
        if (text == null) {
            return null;
        }
        return text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }

    public void addExtras(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (extras == null) {
            extras = new Bundle(bundle);
        } else {
            extras.putAll(bundle);
        }
    }

    public void addAction(int icon, PendingIntent intent, CharSequence title) {
        actions.add(new Notification.Action.Builder(icon == 0 ? null : Icon.createWithResource(context, icon),
                toCharSequence(title), intent).build());
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? NotificationHelper.createNotificationBuilder(context, channelId)
                : new Notification.Builder(context);
        int flags = notification.flags | (ongoing ? Notification.FLAG_ONGOING_EVENT : 0);
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setContentIntent(contentIntent)
                .setDefaults(notification.defaults)
                .setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setPriority(priority)
                .setCategory(category)
                .setVisibility(visibility)
                .setLocalOnly(localOnly)
                .setProgress(progressMax, progress, progressIndeterminate);
        if (fullScreenIntent != null) {
            builder.setFullScreenIntent(fullScreenIntent, (flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        if (extras != null) {
            builder.addExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.setNotificationTimeout(builder, timeoutAfter);
            NotificationHelper.disableBadge(builder);
            NotificationHelper.clearSettingsText(builder);
            NotificationHelper.clearShortcutId(builder);
            NotificationHelper.setGroupAlert(builder, 0);
        }
        if (style != null) {
            style.apply(builder);
        }
        Notification built = builder.build();
        built.flags |= flags;
        return built;
    }
}
