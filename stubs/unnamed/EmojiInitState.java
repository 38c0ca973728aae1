// Stand-in for emoji2's FontRequestMetadataLoader state (compile-only).
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public class EmojiInitState {
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;

    public void load(EmojiLoadCallback callback) {
        callback.callback.onFailure(new IllegalStateException("EmojiCompat font loading is not available."));
    }
}
