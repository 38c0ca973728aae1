package unnamed;

/** One saved tab: its id, url and, if kept, its base64 history. */
public final class TabRecord {
    public final String id;
    public final String url;
    /**
     * Null when the history was not kept; otherwise base64 text.
     */
    public final String history;

    public TabRecord(String id, String url, String history) {
        this.id = id;
        this.url = url;
        this.history = history;
    }
}
