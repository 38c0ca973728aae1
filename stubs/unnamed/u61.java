// Stand-in for a factory-built dependency (compile-only).
package unnamed;

public class u61 {
}
