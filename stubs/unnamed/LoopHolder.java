// Stand-in for kotlinx.coroutines' thread-local EventLoop (compile-only: an unconfined loop of queued continuations).
package unnamed;

import java.util.ArrayDeque;

public final class LoopHolder {
    private static final ThreadLocal<LoopHolder> CURRENT = ThreadLocal.withInitial(LoopHolder::new);
    public long useCount;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public static LoopHolder current() {
        return CURRENT.get();
    }

    public void enqueue(Runnable task) {
        queue.addLast(task);
    }

    public void incrementUseCount(boolean unconfined) {
        useCount += unconfined ? 0x100000000L : 1L;
    }

    public void decrementUseCount(boolean unconfined) {
        useCount -= unconfined ? 0x100000000L : 1L;
    }

    public boolean processNextEvent() {
        Runnable task = queue.pollFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
