// Stand-in for a holder of an application context (compile-only).
package unnamed;

public class d2 {
    public Object c;
}
