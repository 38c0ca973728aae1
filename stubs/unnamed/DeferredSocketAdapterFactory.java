// Stand-in for OkHttp's DeferredSocketAdapter.Factory (Conscrypt/Android socket adapters).
package unnamed;

import javax.net.ssl.SSLSocket;

public interface DeferredSocketAdapterFactory {
    SocketAdapter f(SSLSocket socket);

    boolean b(SSLSocket socket);
}
