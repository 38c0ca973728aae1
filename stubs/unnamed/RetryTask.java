// Stand-in for a FirebaseMessaging token-request continuation (compile-only).
package unnamed;

import java.util.concurrent.ExecutorService;

public final class RetryTask {
    public RetryTask(ComponentContainer owner, ExecutorService executor, byte kind) {
    }
}
