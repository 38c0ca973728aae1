// Stand-in for AppCompat's ActionMode (compile-only).
package unnamed;

public class SupportActionMode {
}
