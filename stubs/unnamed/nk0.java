// Stand-in for a factory of the Firebase data-transport libraries (compile-only).
package unnamed;

public class nk0 {
}
