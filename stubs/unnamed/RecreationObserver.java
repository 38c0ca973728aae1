// Stand-in for AndroidX lifecycle's LegacySavedStateHandleController's recreation observer (compile-only).
package unnamed;

public final class RecreationObserver {
    public RecreationObserver(LifecycleTracker lifecycle, StateRegistry registry, byte kind) {
    }
}
