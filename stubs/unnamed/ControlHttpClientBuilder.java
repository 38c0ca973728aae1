// Stand-in for OkHttp's OkHttpClient.Builder under an invented name; ControlHttpClient hands its settings to okhttp3.
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ControlHttpClientBuilder {
    public long connectTimeoutMillis = 10_000L;
    public long readTimeoutMillis = 10_000L;
    public long callTimeoutMillis;
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;
    /** Milliseconds, as ConfigValues.checkDuration gives it; 0 sends no pings. */
    public int pingInterval;

    public ControlHttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
        connectTimeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public ControlHttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
        readTimeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public ControlHttpClientBuilder callTimeout(long timeout, TimeUnit unit) {
        callTimeoutMillis = unit.toMillis(timeout);
        return this;
    }
}
