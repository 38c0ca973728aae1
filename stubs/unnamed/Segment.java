// Stands in for kotlinx.coroutines' ChannelSegment: a numbered segment of a buffered channel's cells.
package unnamed;

public class Segment extends QueueSegment {
    public long id;

    /** Drops the link to the previous segment so it can be collected. */
    public void cleanPrev() {
    }
}
