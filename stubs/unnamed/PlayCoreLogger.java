// Stands in for Play Core's Logger (format-and-log debug calls), with the companion initialiser PlayCoreLoggerInit runs.
package unnamed;

import android.util.Log;

public class PlayCoreLogger {
    public static final Companion Companion = new Companion();

    public void log(Object[] args, String format) {
        Log.d("PlayCore", String.format(format, args));
    }

    public static final class Companion {
        public void init() {
        }
    }
}
