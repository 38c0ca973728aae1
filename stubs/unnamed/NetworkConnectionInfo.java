// Stands in for Google datatransport cct's NetworkConnectionInfo (type only).
package unnamed;

public class NetworkConnectionInfo {
}
