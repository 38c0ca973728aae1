// Stand-in for the receiver an EventForwarder hands its event to (library not identified; compile-only).
package unnamed;

public interface EventTarget {
    void deliver(String key, String first, String second, String third);
}
