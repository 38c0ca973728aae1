package unnamed;

/**
 * One TEN-VAD decision for a 256-sample frame: the speech flag and the speech probability.
 */
public final class VadResult {
    /**
     * Stored as given; the constructor does not check that speech agrees with probability.
     */
    public final boolean speech;
    public final float probability;

    public VadResult(boolean speech, float probability) {
        this.speech = speech;
        this.probability = probability;
    }
}
