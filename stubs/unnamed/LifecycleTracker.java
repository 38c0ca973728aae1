// Stand-in for AndroidX lifecycle's LifecycleRegistry (compile-only).
package unnamed;

public class LifecycleTracker {
    public LifecycleStage state = LifecycleStage.INITIALIZED;

    /**
     * Empty, unlike LifecycleRegistry, which stores the observer and moves it to the current
     * state.
     */
    public void addObserver(Object observer) {
    }
}
