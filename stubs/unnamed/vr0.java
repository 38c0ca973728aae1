// Stand-in for a provided source of the Firebase data-transport libraries (compile-only).
package unnamed;

public class vr0 {
}
