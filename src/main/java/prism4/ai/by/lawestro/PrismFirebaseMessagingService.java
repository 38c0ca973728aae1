package prism4.ai.by.lawestro;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ActivityNotifications;
import unnamed.AgentBrowser;
import unnamed.BrowserSession;
import unnamed.CallNotifications;
import unnamed.Checks;
import unnamed.MessagingServiceBase;
import unnamed.NativeApi;
import unnamed.OriginRules;
import unnamed.Origins;
import unnamed.PushMessage;
import unnamed.WakeRequest;
import unnamed.WakeRequests;

public final class PrismFirebaseMessagingService extends MessagingServiceBase {

    @Override
    public final void onMessageReceived(PushMessage message) {
        if (Checks.areEqual(message.getData().get("type"), "prism.browser")) {
            AgentBrowser browser = AgentBrowser.INSTANCE;
            PrismFirebaseMessagingService context = this;
            HashMap data = message.getData();
            if (Build.VERSION.SDK_INT >= 30) {
                CallNotifications calls = CallNotifications.INSTANCE;
                String userId = CallNotifications.signedInUserId(context);
                WakeRequest event = WakeRequests.parse(data, userId, System.currentTimeMillis());

                if (event != null) {
                    String origin = CallNotifications.savedOrigin(context);

                    if (origin != null && OriginRules.isAllowed(OriginRules.parse(origin))) {
                        try {
                            BrowserSession authority = browser.connect(context, origin);
                            // Wake the browser only if the request still targets the signed-in user.
                            synchronized (calls) {
                                String currentUserId = CallNotifications.signedInUserId(context);
                                if (Checks.areEqual(currentUserId, event.userId)) {
                                    if (authority.userId.equals(event.userId)) {
                                        WakeRequest checked = WakeRequests.parse(
                                                data,
                                                event.userId,
                                                System.currentTimeMillis()
                                        );
                                        if (checked != null) {
                                            AgentBrowser.wake(context, authority, null, true, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.w("AgentBrowser", "The agent browser could not wake; the requesting run will receive a startup timeout.");
                        }
                    }
                }
            }
            return;
        }

        if (!Checks.areEqual(message.getData().get("type"), "prism.activity") && !Checks.areEqual(message.getData().get("type"), "prism.activity.read")) {
            if (Checks.areEqual(message.getData().get("type"), "prism.call")) {
                CallNotifications calls = CallNotifications.INSTANCE;
                HashMap data2 = message.getData();
                PrismFirebaseMessagingService context2 = this;
                calls.handlePush(context2, data2);
                return;
            }
            PushNotificationsPlugin.sendRemoteMessage(message);
            return;
        }
        CallNotifications calls2 = CallNotifications.INSTANCE;
        HashMap data3 = message.getData();
        synchronized (calls2) {
            ActivityNotifications.show(this, data3);
        }
    }

    @Override
    public final void onNewToken(String token) {
        PushNotificationsPlugin.onNewToken(token);
        SharedPreferences prefs = getSharedPreferences("prism.call_notifications", 0);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            root.put("token", token);
            String body = root.toString();
            SharedPreferences prefs2 = getSharedPreferences("prism.call_notifications", 0);
            String origin = Origins.normalize(prefs2.getString("origin", null));

            if (origin != null) {
                NativeApi.post(origin, "/api/notifications/native/register", body);
            }
        } catch (Exception e) {
            Log.w("PrismCalls", "FCM token refresh will retry when the app opens.");
        }
    }
}
