// Stand-in for Capacitor's Plugin base class: host access, lifecycle hooks, events, permissions and activity results.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    protected Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();
    private final Map<String, List<JSObject>> retainedEvents = new HashMap<>();

    public Context getContext() {
        return bridge.activity;
    }

    public Activity getActivity() {
        return bridge.activity;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public String getPluginName() {
        CapacitorPlugin info = getClass().getAnnotation(CapacitorPlugin.class);
        return info == null ? getClass().getSimpleName() : info.name();
    }

    public void load() {
    }

    public void handleOnStart() {
    }

    public void handleOnResume() {
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void notifyListeners(String eventName, JSObject data) {
        notifyListeners(eventName, data, false);
    }

    public void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        List<PluginCall> targets;
        synchronized (this) {
            List<PluginCall> registered = listeners.get(eventName);
            if (registered == null || registered.isEmpty()) {
                if (retainUntilConsumed) {
                    List<JSObject> kept = retainedEvents.get(eventName);
                    if (kept == null) {
                        retainedEvents.put(eventName, kept = new ArrayList<>());
                    }
                    kept.add(data);
                }
                return;
            }
            targets = new ArrayList<>(registered);
        }
        for (PluginCall listener : targets) {
            listener.resolve(data);
        }
    }

    public boolean hasListeners(String eventName) {
        synchronized (this) {
            List<PluginCall> registered = listeners.get(eventName);
            return registered != null && !registered.isEmpty();
        }
    }

    /** Page call {eventName}: the call stays alive and receives every later event of that name. */
    @PluginMethod(returnType = "callback")
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName");
        call.setKeepAlive(true);
        List<JSObject> kept;
        synchronized (this) {
            List<PluginCall> registered = listeners.get(eventName);
            if (registered == null) {
                listeners.put(eventName, registered = new ArrayList<>());
            }
            registered.add(call);
            kept = retainedEvents.remove(eventName);
        }
        if (kept != null) {
            for (JSObject data : kept) {
                call.resolve(data);
            }
        }
    }

    @PluginMethod
    public void removeAllListeners(PluginCall call) {
        synchronized (this) {
            listeners.clear();
        }
        call.resolve();
    }

    private String[] permissionStrings(String alias) {
        CapacitorPlugin info = getClass().getAnnotation(CapacitorPlugin.class);
        if (info != null) {
            for (Permission permission : info.permissions()) {
                if (permission.alias().equals(alias)) {
                    return permission.strings();
                }
            }
        }
        return null;
    }

    public PermissionState getPermissionState(String alias) {
        String[] strings = permissionStrings(alias);
        if (strings == null) {
            // An alias not declared gives DENIED in this stub, while Capacitor returns null for
            // it.
            return PermissionState.DENIED;
        }
        for (String permission : strings) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.PROMPT;
            }
        }
        return PermissionState.GRANTED;
    }

    public void requestPermissionForAlias(String alias, final PluginCall call, final String callbackName) {
        String[] strings = permissionStrings(alias);
        int requestCode = bridge.addResultCallback(new ResultCallback() {
            public void onResult(ActivityResult result) {
                invokeCallback(callbackName, new Class<?>[] {PluginCall.class}, call);
            }
        });
        getActivity().requestPermissions(strings == null ? new String[0] : strings, requestCode);
    }

    public void startActivityForResult(final PluginCall call, Intent intent, final String callbackName) {
        int requestCode = bridge.addResultCallback(new ResultCallback() {
            public void onResult(ActivityResult result) {
                invokeCallback(callbackName, new Class<?>[] {PluginCall.class, ActivityResult.class}, call, result);
            }
        });
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** Runs the plugin's (usually private) callback method of that name. */
    void invokeCallback(String name, Class<?>[] types, Object... args) {
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                method.invoke(this, args);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalStateException("No callback method " + name + " on " + getClass().getName());
    }
}
