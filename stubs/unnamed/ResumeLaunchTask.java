// Stand-in for the Capgo live-update plugin's "continue launch on the current bundle" task (compile-only).
package unnamed;

public class ResumeLaunchTask implements Runnable {
    public final CapgoUpdater owner;
    public final byte kind;

    public ResumeLaunchTask(CapgoUpdater owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
