// Stand-in for a Firebase Messaging completion listener (compile-only).
package unnamed;

import android.content.Intent;

public class MessagingCompletionListener {
    public MessagingCompletionListener(Intent intent, byte kind) {
    }
}
