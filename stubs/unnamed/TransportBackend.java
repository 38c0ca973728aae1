// Stand-in for datatransport's TransportBackend (compile-only).
package unnamed;

public interface TransportBackend {
}
