package unnamed;

import java.util.ArrayList;

/** A validated tab save: the tabs in order, the active id and the next tab number. */
public final class TabSnapshot {
    /**
     * Tabs in saved order; nextId is the number the next new tab receives.
     */
    public final ArrayList tabs;
    public final String activeId;
    public final int nextId;

    public TabSnapshot(ArrayList tabs, String activeId, int nextId) {
        this.tabs = tabs;
        this.activeId = activeId;
        this.nextId = nextId;
    }
}
