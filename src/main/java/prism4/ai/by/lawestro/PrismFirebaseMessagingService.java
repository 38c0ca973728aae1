/*
 * Routes each incoming push by its data type: browser wake requests, activity updates, call
 * pushes, and all other types, which go to the push notifications plugin. A browser wake runs only
 * on API 30 or later. Before it runs, the request must parse for the stored user, a session cookie
 * must exist for the stored origin, a device ticket must be fetched, and the user is checked again
 * under the lock on CallNotificationHelper.INSTANCE. Activity handling takes the same lock. A
 * refreshed token goes to the plugin and, when a user is stored, is registered with the server at
 * the stored origin.
 */
package prism4.ai.by.lawestro;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import unnamed.BrowserWakeEvent;
import unnamed.CallNotificationHelper;
import unnamed.CoroutineUtilsHelper;
import unnamed.DeviceTicket;
import unnamed.IoUtils;
import unnamed.NotificationHelper;
import unnamed.PhoneControlKind;
import unnamed.PushMessage;
import unnamed.RecordingPrefs;
import unnamed.WakeRequests;

public final class PrismFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(PushMessage message) {
        if (Intrinsics.areEqual(message.getData().get("type"), "prism.browser")) {
            PhoneControlKind browser = PhoneControlKind.INSTANCE;
            PrismFirebaseMessagingService context = this;
            HashMap data = message.getData();
            // Below API 30, browser wake messages are dropped with no action.
            if (Build.VERSION.SDK_INT >= 30) {
                CallNotificationHelper calls = CallNotificationHelper.INSTANCE;
                String userId = CallNotificationHelper.getUserId(context);
                BrowserWakeEvent event = WakeRequests.parse(data, userId, System.currentTimeMillis());

                if (event != null) {
                    String origin = CallNotificationHelper.getOrigin(context);

                    // With no stored origin, or no session token in its cookies, no ticket is
                    // fetched.
                    if (origin != null && RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(origin))) {
                        try {
                            DeviceTicket authority = browser.fetchDeviceTicket(context, origin);
                            // Wake the browser only if the request still targets the signed-in user.
                            synchronized (calls) {
                                // The user is read again under the lock because it may have
                                // changed while the ticket was fetched; both the stored user and
                                // the ticket's user must match the request.
                                String currentUserId = CallNotificationHelper.getUserId(context);
                                if (Intrinsics.areEqual(currentUserId, event.userId)) {
                                    if (authority.userId.equals(event.userId)) {
                                        // Parsing again with a new timestamp repeats the
                                        // time-based check after the fetch, and a null result
                                        // skips the wake.
                                        BrowserWakeEvent checked = WakeRequests.parse(
                                                data,
                                                event.userId,
                                                System.currentTimeMillis()
                                        );
                                        if (checked != null) {
                                            PhoneControlKind.startAgentBrowser(context, authority, null, true, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure only logs a warning; the push itself is not retried
                            // here.
                            Log.w("AgentBrowser", "The agent browser could not wake; the requesting run will receive a startup timeout.");
                        }
                    }
                }
            }
            return;
        }

        if (!Intrinsics.areEqual(message.getData().get("type"), "prism.activity") && !Intrinsics.areEqual(message.getData().get("type"), "prism.activity.read")) {
            if (Intrinsics.areEqual(message.getData().get("type"), "prism.call")) {
                CallNotificationHelper calls = CallNotificationHelper.INSTANCE;
                HashMap data2 = message.getData();
                PrismFirebaseMessagingService context2 = this;
                calls.handleCallPush(context2, data2);
                return;
            }
            // Types not handled above go to the push notifications plugin.
            PushNotificationsPlugin.sendRemoteMessage(message);
            return;
        }
        CallNotificationHelper calls2 = CallNotificationHelper.INSTANCE;
        HashMap data3 = message.getData();
        // This is the same lock as the browser wake check, so activity handling and that check
        // never overlap.
        synchronized (calls2) {
            NotificationHelper.handlePushMessage(this, data3);
        }
    }

    @Override
    public final void onNewToken(String token) {
        PushNotificationsPlugin.onNewToken(token);
        SharedPreferences prefs = getSharedPreferences("prism.call_notifications", 0);
        String userId = prefs.getString("userId", null);
        // Without a stored user, the token is only passed to the plugin and is not registered.
        if (userId == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            root.put("token", token);
            String body = root.toString();
            SharedPreferences prefs2 = getSharedPreferences("prism.call_notifications", 0);
            String origin = IoUtils.normalizeOrigin(prefs2.getString("origin", null));

            // If normalizeOrigin returns null, registration is skipped.
            if (origin != null) {
                CoroutineUtilsHelper.postJson(origin, "/api/notifications/native/register", body);
            }
        } catch (Exception e) {
            Log.w("PrismCalls", "FCM token refresh will retry when the app opens.");
        }
    }
}
