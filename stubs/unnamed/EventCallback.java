// Stand-in for a Firebase/datatransport callback interface whose only member SystemHelper implements (compile-only).
package unnamed;

public interface EventCallback {
    void onEvent(int event, Object value);
}
