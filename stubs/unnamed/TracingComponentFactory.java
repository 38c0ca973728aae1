// Stand-in for Firebase's tracing wrapper around a component factory (compile-only).
package unnamed;

public class TracingComponentFactory {
    public TracingComponentFactory(String name, FirebaseComponent component, byte kind) {
    }
}
