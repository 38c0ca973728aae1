// Stand-in for WorkManager's Processor (compile-only).
package unnamed;

public class Processor {
    public static final String TAG = LogFactory.tagWithPrefix("Processor");
    public final Object lock = new Object();
    public final java.util.ArrayList listeners = new java.util.ArrayList();
    public final java.util.HashMap<String, JobHandle> jobs = new java.util.HashMap<>();

    public JobHandle findJob(String name) {
        return jobs.get(name);
    }

    public JobHandle removeJob(String name) {
        return jobs.remove(name);
    }

    public void dispatch(StartStopToken event, SystemHelper runtimeExtras) {
    }
}
