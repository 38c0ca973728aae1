// Stand-in for the live-update plugin's response check result (compile-only).
package unnamed;

public class ResponseCheckResult {
    public boolean a;
    public Object b;
    public Object c;
}
