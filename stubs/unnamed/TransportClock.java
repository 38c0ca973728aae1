// Stand-in for a datatransport runtime dependency (compile-only).
package unnamed;

public interface TransportClock {
}
