// Stand-in for Firebase Messaging's RemoteMessage: the data map of one push.
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    private final HashMap<String, String> data = new HashMap<>();

    /** From the push intent's extras: String extras only, without Firebase's own keys. */
    public PushMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    public PushMessage(Map<String, String> data) {
        if (data != null) {
            this.data.putAll(data);
        }
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
