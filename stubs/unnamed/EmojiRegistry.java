// Stand-in for androidx.emoji2's EmojiCompat singleton: its lock, init callbacks and load state.
package unnamed;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EmojiRegistry {
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Set<InitCallback> initCallbacks = new HashSet<>();

    public static EmojiRegistry get() {
        return INSTANCE;
    }

    /** LOAD_STATE_DEFAULT (3): nothing loaded. */
    public int loadState() {
        return 3;
    }
}
