/*
 * Pairs one EventSource with its own raw list, which starts empty; nothing here fills it.
 */
package unnamed;

import java.util.ArrayList;

public final class EventQueueHolder {
    public final EventSource source;
    public final ArrayList queue;

    public EventQueueHolder(EventSource source) {
        this.source = source;
        this.queue = new ArrayList();
    }

}
