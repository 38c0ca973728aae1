// Stand-in for Firebase's executor wrapper (hands the executor back unchanged).
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorWrapper {
    public static Object i(Executor executor) {
        return executor;
    }
}
