// Stand-in for OkHttp's AndroidSocketAdapter (built for an OpenSSLSocketImpl class).
package unnamed;

public class AndroidSocketAdapter implements SocketAdapter {
    public final Class<?> socketClass;

    public AndroidSocketAdapter(Class<?> socketClass) {
        this.socketClass = socketClass;
    }
}
