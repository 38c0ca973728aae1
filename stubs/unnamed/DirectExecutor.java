// Stand-in for a direct/serial Executor of the Firebase libraries.
package unnamed;

import java.util.concurrent.Executor;

public class DirectExecutor implements Executor {
    public DirectExecutor(byte kind) {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
