// Stands in for the event source an EventQueueHolder pairs with its queue (library not identified; type only).
package unnamed;

public interface EventSource {
}
