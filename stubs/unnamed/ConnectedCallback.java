// Stands in for GMS BaseGmsClient's PostInitCallback: the status and extras handed to the client's handler on connect.
package unnamed;

public class ConnectedCallback {
    public final com.google.android.gms.common.internal.BaseGmsClient client;
    public final int status;
    public final Object extras;

    public ConnectedCallback(com.google.android.gms.common.internal.BaseGmsClient client, int status, Object extras) {
        this.client = client;
        this.status = status;
        this.extras = extras;
    }
}
