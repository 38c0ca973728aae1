// Stand-in for WorkManager's WorkInfo: one bundle download's state, progress, output and attempt count.
package unnamed;

public class WorkInfo {
    /** As WorkInfo.State, in its order. */
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
    }

    public State state;
    public ResultData progress = new ResultData();
    public ResultData outputData = new ResultData();
    public int runAttemptCount;
}
