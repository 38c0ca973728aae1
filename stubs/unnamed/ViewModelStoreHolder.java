// Stand-in for androidx.lifecycle's ViewModelStore.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ViewModelStoreHolder {
    public final Map<String, Object> values = new HashMap<>();
}
