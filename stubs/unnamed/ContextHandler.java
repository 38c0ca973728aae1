// Stand-in for a Play-services client handler bound to its AppContextHolder.
package unnamed;

public class ContextHandler {
    public final AppContextHolder holder;

    public ContextHandler(AppContextHolder holder) {
        this.holder = holder;
    }
}
