package unnamed;

/**
 * Receives the ActivityResult of a completed activity request.
 */
public interface ResultCallback {
    void onResult(ActivityResult activityResultData);
}
