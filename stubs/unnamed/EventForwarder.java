// Stand-in for a library object that forwards an event to its target (library not identified; compile-only).
package unnamed;

public class EventForwarder {
    public EventTarget target;
}
