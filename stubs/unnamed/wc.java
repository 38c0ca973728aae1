// Stand-in for Firebase's tracing wrapper around a component factory (compile-only).
package unnamed;

public class wc {
    public wc(String name, ck component, byte kind) {
    }
}
