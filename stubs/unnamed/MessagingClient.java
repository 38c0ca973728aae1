// Stand-in for Play Services cloud messaging's client API object: its context.
package unnamed;

import android.content.Context;

public class MessagingClient {
    public Context context;
}
