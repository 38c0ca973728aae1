// Stand-in for a direct/serial Executor of the Firebase libraries.
package unnamed;

import java.util.concurrent.Executor;

public class f9 implements Executor {
    public f9(byte kind) {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
