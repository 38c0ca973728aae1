/*
 * Creates threads whose names join one of two fixed prefixes with a counter kept per factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean useTaskPrefix;
    public final AtomicInteger number;

    public NamedThreadFactory(boolean useTaskPrefix) {
        this.useTaskPrefix = useTaskPrefix;
        this.number = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable r) {
        StringBuilder sb = new StringBuilder();
        sb.append(useTaskPrefix ? "WM.task-" : "androidx.work-");
        // incrementAndGet runs before use, so numbering starts at 1 and stays unique even when
        // threads are created concurrently.
        sb.append(number.incrementAndGet());
        return new Thread(r, sb.toString());
    }
}
