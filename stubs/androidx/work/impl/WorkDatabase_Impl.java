// Stand-in for WorkManager's generated Room database (compile-only).
package androidx.work.impl;

public class WorkDatabase_Impl extends WorkDatabase {
}
