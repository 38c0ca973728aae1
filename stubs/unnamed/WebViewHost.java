// Stand-in for Cordova's CordovaWebViewImpl as the asset loader reads it: its web view's plugin manager.
package unnamed;

public class WebViewHost {
    public View webView;

    /** The Cordova web view: its plugin manager. */
    public static class View {
        public PluginRegistry pluginRegistry;
    }
}
