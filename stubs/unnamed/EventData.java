// Stand-in for datatransport's EventInternal (compile-only).
package unnamed;

public class EventData {
}
