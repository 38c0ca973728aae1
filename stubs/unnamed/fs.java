// Stand-in for a WorkManager database insert adapter (compile-only).
package unnamed;

import androidx.work.impl.WorkDatabase_Impl;

public class fs {
    public fs(WorkDatabase_Impl database, byte kind) {
    }
}
