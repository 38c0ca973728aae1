// Stand-in for a defaults holder of the Firebase data-transport libraries (compile-only).
package unnamed;

public class va {
    public static final va f = new va();
}
