// Stand-in for Capacitor's PluginResult: holds the result data.
package unnamed;

public class PluginResult {
    public Object state;

    public PluginResult() {
    }
}
