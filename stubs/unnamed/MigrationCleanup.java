// Stand-in for a DataStore migration clean-up function.
package unnamed;

public interface MigrationCleanup {
    Object h();
}
