// Stand-in for Play Services cloud messaging's GmsClient.
package unnamed;

public class MessagingGmsClient extends com.google.android.gms.common.internal.BaseGmsClient {
}
