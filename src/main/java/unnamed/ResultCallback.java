package unnamed;

/**
 * Receives the ActivityResultData of a completed activity request.
 */
public interface ResultCallback {
    void onResult(ActivityResultData activityResultData);
}
