// Stand-in for WorkManager's StopWorkRunnable (compile-only).
package unnamed;

public class StopWorkRunnable implements Runnable {
    public StopWorkRunnable(Processor processor, StartStopToken token, boolean stopInForeground, int reason) {
    }

    @Override
    public void run() {
    }
}
