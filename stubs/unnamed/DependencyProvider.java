// Stand-in for a provider of a u61 (compile-only).
package unnamed;

public class DependencyProvider {
    public u61 get() {
        return null;
    }
}
