// Stand-in for AppCompat's SupportActionModeWrapper (compile-only).
package unnamed;

import android.view.ActionMode;

public abstract class SupportActionModeWrapper extends ActionMode {
}
