// Stand-in for AppCompat's SupportActionModeWrapper.CallbackWrapper (compile-only).
package unnamed;

public class h61 {
    public Object d;
    public Object e;
    public Object g;

    public kw0 c(t1 mode) {
        return null;
    }
}
