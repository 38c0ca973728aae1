// Stand-in for datatransport's TransportContext (compile-only).
package unnamed;

public class TransportContext {
    public String backendName;
}
