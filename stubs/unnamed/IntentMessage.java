// Stand-in for Firebase Messaging's CloudMessage wrapping a notification intent.
package unnamed;

import android.content.Intent;

public class IntentMessage {
    public final Intent intent;

    public IntentMessage(Intent intent) {
        this.intent = intent;
    }
}
