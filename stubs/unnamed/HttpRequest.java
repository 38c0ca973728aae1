// Stand-in for OkHttp's Request as RealWebSocket keeps it: its URL.
package unnamed;

public final class HttpRequest {
    public Object url;
}
