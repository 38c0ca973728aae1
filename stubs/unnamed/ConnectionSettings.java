// Stands in for OkHttp's http2 Settings (only the initial window size is read; 65535 is the HTTP/2 default).
package unnamed;

public class ConnectionSettings {
    public int initialWindowSize() {
        // Always 65535; OkHttp returns a received window size when one was set.
        return 65535;
    }
}
