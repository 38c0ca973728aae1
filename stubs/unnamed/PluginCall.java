// Stand-in for Capacitor's PluginCall: the options of one page call, and its recorded outcome.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginCall {
    public final String pluginId;
    public final String methodName;
    public final JSObject data;
    /** Every resolve, in order (a keep-alive listener call collects one per event). */
    public final List<JSObject> results = Collections.synchronizedList(new ArrayList<JSObject>());
    public volatile String errorMessage;
    public volatile String errorCode;
    public volatile Exception error;
    public volatile JSObject errorData;
    public volatile boolean keepAlive;
    private final CountDownLatch latch = new CountDownLatch(1);

    public PluginCall(String pluginId, String methodName, JSObject data) {
        this.pluginId = pluginId;
        this.methodName = methodName;
        this.data = data == null ? new JSObject() : data;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getInt(String key) {
        return getInt(key, null);
    }

    public Integer getInt(String key, Integer defaultValue) {
        if (!data.has(key)) {
            return defaultValue;
        }
        Object value = data.opt(key);
        // Long, Short and Byte values are converted here, while Capacitor's getInt takes only an
        // Integer and returns the default for anything else.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return ((Number) value).intValue();
        }
        // A present value that is not a whole number gives null here, not the default as in
        // Capacitor.
        return null;
    }

    public Boolean getBoolean(String key) {
        return getBoolean(key, null);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Double getDouble(String key) {
        Object value = data.opt(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public JSObject getObject(String key) {
        return getObject(key, null);
    }

    public JSObject getObject(String key, JSObject defaultValue) {
        Object value = data.opt(key);
        if (value instanceof JSONObject) {
            try {
                return JSObject.fromJSONObject((JSONObject) value);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public JSONArray getArray(String key) {
        Object value = data.opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSONObject result) {
        JSObject bundle;
        if (result == null || result instanceof JSObject) {
            bundle = result == null ? new JSObject() : (JSObject) result;
        } else {
            try {
                bundle = JSObject.fromJSONObject(result);
            } catch (Exception e) {
                bundle = new JSObject();
            }
        }
        results.add(bundle);
        latch.countDown();
    }

    public void reject(String message) {
        reject(message, null, null, null);
    }

    public void reject(String message, String code, Exception exception, JSObject errorData) {
        this.errorMessage = message;
        this.errorCode = code;
        this.error = exception;
        this.errorData = errorData;
        latch.countDown();
    }

    /** Waits until the call is resolved or rejected; true if it was settled in time. */
    public boolean await(long millis) throws InterruptedException {
        return latch.await(millis, TimeUnit.MILLISECONDS);
    }

    public boolean isSettled() {
        return latch.getCount() == 0;
    }

    public boolean isRejected() {
        return errorMessage != null || errorCode != null || error != null;
    }

    /** The last resolved result, or null. */
    public JSObject getResult() {
        synchronized (results) {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }
}
