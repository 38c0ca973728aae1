// Stand-in for Guava's ListenableFuture as returned by WorkManager's executeAsync (compile-only).
package unnamed;

public class TaskFuture {
    public TaskFuture(byte kind) {
    }
}
