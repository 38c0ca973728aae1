// Stand-in for AndroidX lifecycle's SavedStateHandleController (compile-only).
package unnamed;

public class HandleController implements AutoCloseable {
    public boolean attached;

    public void attach(StateRegistry registry, LifecycleTracker lifecycle) {
        attached = true;
    }

    @Override
    public void close() {
    }
}
