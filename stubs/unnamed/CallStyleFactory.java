// Stand-in for AndroidX NotificationCompat.CallStyle (forIncomingCall).
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

public class CallStyleFactory extends NotificationStyle {
    public final PersonCompat person;
    public final PendingIntent declineIntent;
    public final PendingIntent answerIntent;

    public CallStyleFactory(PersonCompat person, PendingIntent declineIntent, PendingIntent answerIntent) {
        this.person = person;
        this.declineIntent = declineIntent;
        this.answerIntent = answerIntent;
    }

    public static CallStyleFactory forIncomingCall(PersonCompat person, PendingIntent declineIntent, PendingIntent answerIntent) {
        if (person == null || person.name == null || person.name.length() == 0) {
            throw new IllegalArgumentException("person must have a non-empty a name");
        }
        return new CallStyleFactory(person, declineIntent, answerIntent);
    }

    @Override
    public void apply(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setStyle(Notification.CallStyle.forIncomingCall(person.toPerson(), declineIntent, answerIntent));
            return;
        }
        // Before Android 12 the call buttons are plain actions, decline first.
        builder.addAction(new Notification.Action.Builder(null, "Decline", declineIntent).build());
        builder.addAction(new Notification.Action.Builder(null, "Answer", answerIntent).build());
    }
}
