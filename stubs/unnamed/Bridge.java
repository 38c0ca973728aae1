// Stand-in for Capacitor's Bridge: plugin registry, page-call dispatch, lifecycle fan-out and result routing.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    public final Activity activity;
    public final WebView webView;
    public BridgeWebViewClient webViewClient;
    public String serverUrl = "https://localhost";
    public final List<WebViewListener> pageListeners = new ArrayList<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Integer, ResultCallback> resultCallbacks = new HashMap<>();
    private int nextRequestCode = 1000;

    public Bridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.webViewClient = new BridgeWebViewClient(this);
        webView.setWebViewClient(webViewClient);
    }

    /** Creates the plugin, hands it this bridge and loads it; it is then reachable under its @CapacitorPlugin. */
    public Plugin registerPlugin(Class<? extends Plugin> pluginClass) {
        Plugin plugin;
        try {
            plugin = pluginClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create plugin " + pluginClass.getName(), e);
        }
        plugin.bridge = this;
        plugins.put(plugin.getPluginName(), plugin);
        plugin.load();
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /** A page call: runs the plugin's public @PluginMethod method of that name; the returned call records the outcome. */
    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject data) {
        PluginCall call = new PluginCall(pluginName, methodName, data);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("\"" + pluginName + "\" plugin is not implemented on android", "UNIMPLEMENTED", null, null);
            return call;
        }
        Method target = null;
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == PluginCall.class) {
                target = method;
                break;
            }
        }
        if (target == null) {
            call.reject("\"" + pluginName + "." + methodName + "()\" is not implemented on android", "UNIMPLEMENTED", null, null);
            return call;
        }
        try {
            // Runs on the caller's thread; Capacitor posts plugin calls to its own plugin handler
            // thread.
            target.invoke(plugin, call);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            call.reject(String.valueOf(cause == null ? e : cause.getMessage()), null,
                    cause instanceof Exception ? (Exception) cause : e, null);
        } catch (IllegalAccessException e) {
            call.reject(e.getMessage(), null, e, null);
        }
        return call;
    }

    public void addWebViewListener(WebViewListener listener) {
        pageListeners.add(listener);
    }

    public void removeWebViewListener(WebViewListener listener) {
        pageListeners.remove(listener);
    }

    public void eval(final String js, final ValueCallback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.evaluateJavascript(js, callback);
            }
        });
    }

    public void reload() {
        // Loads on the calling thread, so call it from the UI thread; Capacitor posts this to the
        // main looper.
        webView.loadUrl(serverUrl);
    }

    synchronized int addResultCallback(ResultCallback callback) {
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        return requestCode;
    }

    private synchronized ResultCallback takeResultCallback(int requestCode) {
        return resultCallbacks.remove(requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = takeResultCallback(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onResult(new ActivityResult(resultCode, data));
        return true;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultCallback callback = takeResultCallback(requestCode);
        if (callback == null) {
            return false;
        }
        // Reports RESULT_OK whatever grantResults hold; Capacitor passes the grants to the
        // requesting plugin.
        callback.onResult(new ActivityResult(Activity.RESULT_OK, null));
        return true;
    }

    public void onStart() {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnStart();
        }
    }

    public void onResume() {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnResume();
        }
    }

    public void onPause() {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnPause();
        }
    }

    public void onStop() {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnStop();
        }
    }

    public void onDestroy() {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : getPlugins()) {
            plugin.handleOnNewIntent(intent);
        }
    }
}
