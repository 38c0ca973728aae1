/*
 * Reacts to each published list of work status records for one download, reading only the first
 * record and branching on the ordinal of its state. One state may resume launch on the current
 * bundle while a direct-update download retries, and another forwards a progress percent. Three
 * states stop observing the task key and hand off failure, cancellation or success work. The
 * retried and finished AtomicBooleans come from the owner, so handlers sharing them let only one
 * terminal branch win. All follow-up work is queued on the owner's executor rather than run in
 * this callback.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadStateHandler implements EventHandler {

    public final CapgoUpdater owner;
    public final String downloadId;
    public final boolean directUpdate;
    public final AtomicBoolean retried;
    public final AtomicBoolean finished;
    public final String taskKey;

    public DownloadStateHandler(
        CapgoUpdater owner,
        String downloadId,
        boolean directUpdate,
        AtomicBoolean retried,
        AtomicBoolean finished,
        String taskKey
    ) {
        this.owner = owner;
        this.downloadId = downloadId;
        this.directUpdate = directUpdate;
        this.retried = retried;
        this.finished = finished;
        this.taskKey = taskKey;
    }

    @Override
    public final void publish(Object value) {
        CapgoUpdater owner = this.owner;
        String downloadId = this.downloadId;
        boolean directUpdate = this.directUpdate;
        AtomicBoolean retried = this.retried;
        AtomicBoolean finished = this.finished;
        String taskKey = this.taskKey;
        List result = (List) value;

        // A null or empty list is ignored, so the get(0) below never runs on an empty list.
        if (result == null || result.isEmpty()) {
            return;
        }

        WorkInfo event = (WorkInfo) result.get(0);
        ResultData payload = event.progress;
        switch (StringConcats.ordinal(event.state)) {
            case 0:
                // All six checks must pass, and compareAndSet comes last so retried is only
                // flipped when the others hold; a first attempt with runAttemptCount 0 leaves it
                // false.
                if (event.runAttemptCount > 0
                    && !owner.downloadFutures.containsKey(downloadId)
                    && directUpdate
                    && Boolean.TRUE.equals(owner.directUpdatePending)
                    && !owner.launchCompleted
                    && retried.compareAndSet(false, true)) {
                    owner.logger.warn("Direct update download is retrying, continuing launch on the current bundle");
                    // Clearing directUpdatePending makes later retry events fail the Boolean.TRUE
                    // check above, so the launch is resumed only from this event.
                    owner.directUpdatePending = false;
                    owner.executor.execute(new ResumeLaunchTask(owner, (byte) 0));
                }
                return;
            case 3:
                // Only the first terminal event among handlers sharing finished gets past this, so
                // failure handling cannot race with the success or cancel branches.
                if (finished.compareAndSet(false, true)) {
                    owner.observedDownloads.remove(taskKey);
                    ResultData output = event.outputData;
                    String error = output.getString("error");

                    owner.logger.error("Download failed");
                    owner.logger.debug("Error: " + error + ", State: " + StateNames.nameOf(event.state));
                    String version = output.getString("version");
                    owner.executor.execute(new ActionRunnable(owner, downloadId, version, error, retried, (byte) 1));
                }
                return;
            case 1:
                // The percent is used only if stored as an Integer; any other value, such as a
                // Long 50, is reported as 0.
                owner.notifyDownloadProgress(
                    downloadId,
                    ((Number) (payload.values.get("percent") instanceof Integer ? payload.values.get("percent") : 0)).intValue()
                );
                return;
            case 5:
                // On cancellation the download leaves the registry and the futures map, and a
                // stored future is cancelled so anything waiting on it completes with a
                // CancellationException.
                if (finished.compareAndSet(false, true)) {
                    owner.observedDownloads.remove(taskKey);
                    DownloadRegistry.getInstance().remove(downloadId);
                    CompletableFuture future = (CompletableFuture) owner.downloadFutures.remove(downloadId);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                return;
            case 2:
                if (finished.compareAndSet(false, true)) {
                    owner.observedDownloads.remove(taskKey);
                    owner.logger.info("Download succeeded: ".concat(StateNames.nameOf(event.state)));

                    ResultData output = event.outputData;
                    String filePath = output.getString("filendest");
                    String version = output.getString("version");
                    String sessionKey = output.getString("sessionkey");
                    String checksum = output.getString("checksum");
                    // is_manifest falls back to false when the output does not carry it.
                    boolean isManifest = output.getBoolean("is_manifest", false);

                    // Every output field, plus directUpdate and the shared retried flag, goes to
                    // DownloadCompleteTask on the executor.
                    owner.executor.execute(new DownloadCompleteTask(owner, directUpdate, downloadId, filePath, version, sessionKey, checksum, isManifest, retried));
                }
                return;
            default:
        }
    }
}
