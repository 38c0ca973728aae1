// Stands in for Play Core's AppUpdateService: holds the service connection manager.
package unnamed;

public class UpdateServiceClient {
    public ConnectionManager connection;
}
