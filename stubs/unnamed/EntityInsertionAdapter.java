// Stand-in for a WorkManager database insert adapter (compile-only).
package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

public class EntityInsertionAdapter {
    public EntityInsertionAdapter(WorkDatabase_Impl database, byte kind) {
    }
}
