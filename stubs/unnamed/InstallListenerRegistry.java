// Stand-in for Play Core's listener registry (its logger and registered install-state listeners).
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class InstallListenerRegistry {
    public PlayCoreInstallLogger a = new PlayCoreInstallLogger();
    public final Set<Object> d = new HashSet<>();
}
