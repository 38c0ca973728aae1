// Stands in for kotlinx.coroutines' Segment (also named QueueSegment): a node of a segmented queue.
package unnamed;

public class QueueSegment {
}
