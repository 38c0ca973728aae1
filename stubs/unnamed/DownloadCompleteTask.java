// Stand-in for the Capgo live-update plugin's "bundle downloaded" task (compile-only).
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadCompleteTask implements Runnable {
    public final CapgoUpdater owner;
    public final boolean directUpdate;
    public final String id;
    public final String filePath;
    public final String version;
    public final String sessionKey;
    public final String checksum;
    public final boolean isManifest;
    public final AtomicBoolean retried;

    public DownloadCompleteTask(CapgoUpdater owner, boolean directUpdate, String id, String filePath, String version,
            String sessionKey, String checksum, boolean isManifest, AtomicBoolean retried) {
        this.owner = owner;
        this.directUpdate = directUpdate;
        this.id = id;
        this.filePath = filePath;
        this.version = version;
        this.sessionKey = sessionKey;
        this.checksum = checksum;
        this.isManifest = isManifest;
        this.retried = retried;
    }

    @Override
    public void run() {
    }
}
