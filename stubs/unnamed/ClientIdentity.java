// Stand-in for OkHttp's internal userAgent/name constant.
package unnamed;

public final class ClientIdentity {
    public static String name = "okhttp";

    private ClientIdentity() {
    }
}
