// Stands in for the service type an outside library's registry returns (library not identified; type only).
package unnamed;

public interface ServiceInstance {
}
