// Stand-in for Cordova's PluginManager: the loaded plugins by service name.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginRegistry {
    public final Map<String, WebPlugin> plugins = new LinkedHashMap<>();

    /** Cordova's postMessage: hands a message to the loaded plugins (none are loaded here). */
    public Object k(String id, Object data) {
        return null;
    }
}
