// Stand-in for DataStore's migrations update step (migrations, clean-up list, continuation).
package unnamed;

import java.util.List;

public final class MigrationsUpdate {
    public final List<?> migrations;
    public final List<?> cleanUps;
    public final Object continuation;

    public MigrationsUpdate(List<?> migrations, List<?> cleanUps, Object continuation) {
        this.migrations = migrations;
        this.cleanUps = cleanUps;
        this.continuation = continuation;
    }
}
