package unnamed;

/**
 * Immutable holder. The constructor takes its arguments in the reverse of the field order.
 */
public final class CascadingMenuInfo {
    public final int priority;
    public final MenuModel source;
    public final PopupMenuWindow task;

    /**
     * Holds a popup window together with its menu and an integer priority.
     */
    public CascadingMenuInfo(PopupMenuWindow task, MenuModel source, int priority) {
        this.task = task;
        this.source = source;
        this.priority = priority;
    }
}
