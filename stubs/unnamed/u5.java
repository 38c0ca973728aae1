// Stand-in for OkHttp's AndroidSocketAdapter (built for an OpenSSLSocketImpl class).
package unnamed;

public class u5 implements ou0 {
    public final Class<?> socketClass;

    public u5(Class<?> socketClass) {
        this.socketClass = socketClass;
    }
}
