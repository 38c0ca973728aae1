// Stand-in for Kotlin's Result.Failure: a failed result holding its exception.
package unnamed;

import java.io.Serializable;

public final class FailureBox implements Serializable {
    public final Throwable exception;

    public FailureBox(Throwable exception) {
        this.exception = exception;
    }
}
