// Stand-in for WorkManager's TaskExecutor (compile-only).
package unnamed;

public interface jx0 {
    void c(Runnable runnable);
}
