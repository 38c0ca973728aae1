// Stand-in for Play Services' RemoteCall: accept(client, taskCompletionSource).
package unnamed;

public interface ServiceCall {
    void accept(Object client, Object completion);
}
