// Stand-in for androidx.tracing's TraceApi29Impl.
package unnamed;

import android.os.Trace;

public final class TraceApi29 {
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
