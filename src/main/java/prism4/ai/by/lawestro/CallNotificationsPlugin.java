package prism4.ai.by.lawestro;

import java.util.Iterator;
import java.util.LinkedHashMap;

@unnamed.CapacitorPlugin(name = "CallNotifications")
public final class CallNotificationsPlugin extends unnamed.Plugin {
    @unnamed.PluginMethod
    public final void configure(unnamed.PluginCall call) {
        String userId;
        try {
            String extract = call.getString("userId", null);
            // A blank or whitespace-only user id counts as missing.
            if (extract == null || (userId = unnamed.StringChecks.trim(extract).toString()) == null || userId.length() <= 0) {
                userId = null;
            }
            if (userId == null) {
                throw new IllegalArgumentException("User required.");
            }
            String normalizeOrigin = unnamed.IoUtils.normalizeOrigin(call.getString("apiOrigin", null));
            // Configuration needs a valid sign-in for the normalised origin; otherwise nothing is
            // stored.
            if (!unnamed.RecordingPrefs.hasSessionToken(unnamed.RecordingPrefs.getCookie(normalizeOrigin))) {
                throw new IllegalStateException("Sign in before enabling call notifications.");
            }
            unnamed.CallNotificationHelper.INSTANCE.setCallUser(getContext(), userId, normalizeOrigin);
            call.resolve();
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error, null);
        }
    }

    @unnamed.PluginMethod
    public final void clear(unnamed.PluginCall call) {
        unnamed.CallNotificationHelper.INSTANCE.stopCallServices(getContext());
        call.resolve();
    }

    @unnamed.PluginMethod
    public final void getPendingAction(unnamed.PluginCall call) {
        unnamed.JSObject result = new unnamed.JSObject();
        android.content.Context context = getContext();
        org.json.JSONObject pendingAction = null;
        try {
            String stored = context.getSharedPreferences("prism.call_notifications", 0).getString("pending", null);
            if (stored != null) {
                org.json.JSONObject storedAction = new org.json.JSONObject(stored);
                // A stored action is returned only if it belongs to the current user and has not
                // expired; otherwise the result holds null.
                if (unnamed.CommonUtils.areEqual(storedAction.optString("userId"), unnamed.CallNotificationHelper.getUserId(context))
                        && storedAction.optLong("expiresAt") > System.currentTimeMillis()) {
                    pendingAction = storedAction;
                }
            }
        } catch (Exception error) {
            // An unreadable stored action is reported as none.
        }
        result.put("action", pendingAction);
        call.resolve(result);
    }

    @unnamed.PluginMethod
    public final void acknowledge(unnamed.PluginCall call) {
        // Without an action id nothing is removed, but the call still resolves.
        String actionId = call.getString("actionId", null);
        if (actionId != null) {
            android.content.Context context = getContext();
            org.json.JSONObject pendingAction;
            try {
                String stored = context.getSharedPreferences("prism.call_notifications", 0).getString("pending", null);
                if (stored != null) {
                    pendingAction = new org.json.JSONObject(stored);
                    if (!unnamed.CommonUtils.areEqual(pendingAction.optString("userId"), unnamed.CallNotificationHelper.getUserId(context))
                            || pendingAction.optLong("expiresAt") <= System.currentTimeMillis()) {
                        pendingAction = null;
                    }
                } else {
                    pendingAction = null;
                }
            } catch (Exception error) {
                pendingAction = null;
            }
            // The pending action is removed only when its id matches, so acknowledging an older
            // action cannot clear a newer one; an expired or foreign action is left stored.
            if (unnamed.CommonUtils.areEqual(pendingAction != null ? pendingAction.optString("actionId") : null, actionId)) {
                context.getSharedPreferences("prism.call_notifications", 0).edit().remove("pending").commit();
            }
        }
        call.resolve();
    }

    @unnamed.PluginMethod
    public final void dismissIncoming(unnamed.PluginCall call) {
        String userId = call.getString("userId", null);
        if (userId == null) {
            call.reject("User required.", null, null, null);
            return;
        }
        String provider = call.getString("provider", null);
        if (provider == null) {
            call.reject("Provider required.", null, null, null);
            return;
        }
        String callId = call.getString("callId", null);
        if (callId == null) {
            call.reject("Call required.", null, null, null);
        } else {
            unnamed.CallNotificationHelper.INSTANCE.endCall(getContext(), userId, provider, callId);
            call.resolve();
        }
    }

    @unnamed.PluginMethod
    public final void showIncoming(unnamed.PluginCall call) {
        org.json.JSONObject data = call.getObject("event", null);
        if (data == null) {
            call.reject("Call event required.", null, null, null);
            return;
        }
        unnamed.CallNotificationHelper helper = unnamed.CallNotificationHelper.INSTANCE;
        android.content.Context context = getContext();
        // Every event field is copied as a string; a non-string value is converted by optString.
        java.util.Iterator<String> keys = data.keys();
        kotlin.sequences.Sequence keySequence = kotlin.sequences.SequencesKt.asSequence(keys);
        LinkedHashMap map = new LinkedHashMap<>();
        for (Iterator iterator = keySequence.iterator(); iterator.hasNext();) {
            Object keyName = iterator.next();
            map.put(keyName, data.optString((String) keyName));
        }
        helper.handleCallPush(context, map);
        call.resolve();
    }

    /** Plays the five-second call-sound test, or rejects with the reason it cannot run now. */
    @unnamed.PluginMethod
    public final void testCallSound(unnamed.PluginCall call) {
        try {
            unnamed.NotificationHelper.playTestCallSound(getContext());
            call.resolve();
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error, null);
        }
    }

    @Override
    public void load() {
        // Handles the intent that launched the activity; later intents arrive through
        // handleOnNewIntent.
        android.content.Intent intent = getActivity().getIntent();
        receiveIntent(intent);
    }

    @Override
    public void handleOnNewIntent(android.content.Intent intent) {
        receiveIntent(intent);
    }

    private final void receiveIntent(android.content.Intent intent) {
        try {
            android.content.Context context = getContext();
            org.json.JSONObject pendingAction = null;
            synchronized (unnamed.CallNotificationHelper.INSTANCE) {
                unnamed.CallNotification call = unnamed.CallNotificationHelper.getCallFromIntent(context, intent);
                if (call != null) {
                    String action = intent.getStringExtra("prism.call.action");
                    if (action != null) {
                        // Only answer and open become pending actions; any other action on a
                        // verified call is ignored here.
                        if (!action.equals("answer") && !action.equals("open")) {
                            action = null;
                        }
                        if (action != null) {
                            // The nonce becomes the actionId that acknowledge must match before
                            // the stored action is cleared.
                            pendingAction = new org.json.JSONObject().put("key", call.key()).put("userId", call.userId).put("provider", call.provider)
                                    .put("callId", call.callId).put("url", call.url).put("action", action).put("expiresAt", call.expiresAt)
                                    .put("actionId", intent.getStringExtra("prism.call.nonce"));
                            // The pending action is written, and the call marked ended, in one
                            // synchronous commit under the helper lock, so a cold start can still
                            // read it through getPendingAction.
                            context.getSharedPreferences("prism.call_notifications", 0).edit()
                                    .putString("pending", pendingAction.toString()).remove("active:".concat(call.key()))
                                    .remove("nonce:".concat(call.key())).putBoolean("ended:".concat(call.key()), true)
                                    .commit();
                            String callKey = call.key();
                            IncomingCallRingtoneService service = IncomingCallRingtoneService.instance;
                            IncomingCallRingtoneService.stopRingtone(callKey);
                            context.getSystemService(android.app.NotificationManager.class).cancel(callKey, 4101);
                            context.sendBroadcast(new android.content.Intent("prism4.ai.by.lawestro.CALL_NOTIFICATION_CHANGED")
                                    .setPackage(context.getPackageName()).putExtra("prism.call.key", callKey));
                        }
                    }
                }
            }
            if (pendingAction == null) {
                return;
            }
            // Listeners are notified after the lock is released; the final true asks for
            // retention, so a listener added later can still receive the action.
            notifyListeners("callAction", new unnamed.JSObject(pendingAction.toString()), true);
        } catch (Throwable error) {
            // Checked exceptions such as JSONException are rethrown unchanged instead of being
            // wrapped.
            throw rethrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
