// Stand-in for WorkManager's TaskExecutor (compile-only).
package unnamed;

public interface TaskExecutor {
    void c(Runnable runnable);
}
