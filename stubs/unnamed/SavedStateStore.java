// Stand-in for androidx.savedstate's SavedStateRegistryImpl: providers, restore state and the save gate.
package unnamed;

import android.os.Bundle;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateStore {
    public final Object lock = new Object();
    public final Map<String, StateProvider> providers = new LinkedHashMap<>();
    public boolean isAllowingSavingState = true;
    public boolean isRestored;
    public Bundle restoredState;
}
