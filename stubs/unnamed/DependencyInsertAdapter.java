// Stand-in for WorkManager's DependencyDao_Impl insertion adapter (compile-only).
package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

public final class DependencyInsertAdapter {
    public DependencyInsertAdapter(WorkDatabase_Impl database, byte kind) {
    }
}
