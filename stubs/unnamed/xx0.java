// Stand-in for a Play services Task type (compile-only).
package unnamed;

public class xx0 {
}
