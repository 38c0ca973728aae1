package unnamed;

/** The live view the page asked for: its session and where it sits, in CSS px. */
public final class LiveRequest {
    public final String sessionId;
    /**
     * This field is not final, so bounds can be replaced while sessionId stays fixed.
     */
    public BrowserBounds bounds;

    public LiveRequest(String sessionId, BrowserBounds bounds) {
        this.sessionId = sessionId;
        this.bounds = bounds;
    }
}
