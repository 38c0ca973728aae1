// Stand-in for AndroidX lifecycle's Lifecycle.State (compile-only).
package unnamed;

public enum LifecycleStage {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
