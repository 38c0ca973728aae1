// Stand-in for OkHttp's internal duration check (checkDuration) under an invented name.
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ConfigValues {
    private ConfigValues() {
    }

    /** The duration in milliseconds; negative or too large values are refused. */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalStateException(name + " < 0");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " too large.");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException(name + " too small.");
        }
        return (int) millis;
    }
}
