// Stand-in for a factory product of the Firebase data-transport libraries (compile-only).
package unnamed;

public class rq0 {
    public rq0(nk0 factory, SystemHelper helper, va defaults, vr0 source, ValueSupplier supplier) {
    }
}
