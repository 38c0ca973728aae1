package unnamed;

/**
 * One chunked save the page has begun and not yet finished: the open output and the size it
 * announced.
 */
public final class ActiveTransfer {
    public final DownloadTarget output;
    public final long size;

    public ActiveTransfer(DownloadTarget output, long size) {
        this.output = output;
        this.size = size;
    }
}
