// Stand-in for WorkManager's ExecutionListener (compile-only).
package unnamed;

public interface ExecutionListener {
    void onJobDone(JobKey key, boolean needsReschedule);
}
