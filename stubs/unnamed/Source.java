// Stands in for the source type an outside library's holder keeps (library not identified; type only).
package unnamed;

public interface Source {
}
