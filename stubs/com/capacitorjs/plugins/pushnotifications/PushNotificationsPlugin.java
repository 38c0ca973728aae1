// Stand-in for Capacitor's PushNotifications plugin: hands pushes, new tokens and taps on push notifications to the page as "pushNotificationReceived" / "registration" / "pushNotificationActionPerformed" events.
package com.capacitorjs.plugins.pushnotifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import unnamed.JSObject;
import unnamed.Plugin;
import unnamed.CapacitorPlugin;
import unnamed.PushMessage;

@CapacitorPlugin(name = "PushNotifications")
public class PushNotificationsPlugin extends Plugin {
    /** The loaded plugin, if any; pushes and tokens arriving before it loads are kept below. */
    public static PushNotificationsPlugin staticInstance;
    public static PushMessage lastMessage;
    public static String lastToken;

    @Override
    public void load() {
        staticInstance = this;
        if (lastMessage != null) {
            fireNotification(lastMessage);
            lastMessage = null;
        }
        if (lastToken != null) {
            sendToken(lastToken);
        }
    }

    public static void sendRemoteMessage(PushMessage message) {
        PushNotificationsPlugin plugin = staticInstance;
        if (plugin != null) {
            plugin.fireNotification(message);
        } else {
            lastMessage = message;
        }
    }

    public static void onNewToken(String token) {
        lastToken = token;
        PushNotificationsPlugin plugin = staticInstance;
        if (plugin != null) {
            plugin.sendToken(token);
        }
    }

    /** Posted from the UI thread with the message (and an attached media Uri, unused here). */
    public static void e(PushNotificationsPlugin plugin, PushMessage message, Uri uri) {
        plugin.fireNotification(message);
    }

    /** The app opened from a push notification (its intent carries the message id): the page learns of the tap. */
    @Override
    public void handleOnNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("google.message_id")) {
            return;
        }
        JSObject data = new JSObject();
        for (String key : extras.keySet()) {
            data.put(key, extras.get(key));
        }
        JSObject notification = new JSObject();
        notification.put("id", extras.getString("google.message_id"));
        notification.put("data", data);
        JSObject action = new JSObject();
        action.put("actionId", "tap");
        action.put("notification", notification);
        notifyListeners("pushNotificationActionPerformed", action, true);
    }

    public void sendToken(String token) {
        JSObject registration = new JSObject();
        registration.put("value", token);
        notifyListeners("registration", registration, true);
    }

    public void fireNotification(PushMessage message) {
        // Only the data map reaches the page; Capacitor also sends the message id and any
        // notification title and body.
        JSObject data = new JSObject();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        JSObject received = new JSObject();
        received.put("data", data);
        notifyListeners("pushNotificationReceived", received, true);
    }
}
