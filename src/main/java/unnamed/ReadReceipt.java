package unnamed;

/** The user read the app page {@code target} up to the activity time {@code readThrough}. */
public final class ReadReceipt {
    public final String target;
    /**
     * An activity time, so compare it only with other activity times.
     */
    public final long readThrough;

    public ReadReceipt(String target, long readThrough) {
        this.target = target;
        this.readThrough = readThrough;
    }
}
