// Stand-in for Cordova's CordovaPlugin: its optional path handler.
package unnamed;

public class WebPlugin {
    public Object getPathHandler() {
        return null;
    }
}
