// Stand-in for AppCompat's SupportActionModeWrapper.CallbackWrapper (compile-only).
package unnamed;

public class ActionModeCallbackWrapper {
    public Object d;
    public Object e;
    public Object g;

    public SupportActionModeWrapper c(SupportActionMode mode) {
        // Always null here; AppCompat builds and caches a SupportActionModeWrapper.
        return null;
    }
}
