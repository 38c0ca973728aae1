// Stand-in for emoji2's load callback that hands the result on and shuts the executor down (compile-only).
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public class EmojiLoadCallback {
    public final EmojiInitCallback callback;
    public final ThreadPoolExecutor executor;

    public EmojiLoadCallback(EmojiInitCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
