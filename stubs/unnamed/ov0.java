// Stand-in for WorkManager's StopWorkRunnable (compile-only).
package unnamed;

public class ov0 implements Runnable {
    public ov0(JobScheduler processor, DispatchEvent token, boolean stopInForeground, int reason) {
    }

    @Override
    public void run() {
    }
}
