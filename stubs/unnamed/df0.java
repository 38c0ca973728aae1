// Stand-in for a factory product built from a context (compile-only).
package unnamed;

import android.content.Context;

public class df0 {
    public df0(Context context, u61 dependency) {
    }
}
