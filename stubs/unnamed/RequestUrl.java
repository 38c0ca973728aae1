// Stand-in for OkHttp's HttpUrl: redact() drops everything after the host.
package unnamed;

public final class RequestUrl {
    public String redact() {
        return "";
    }
}
