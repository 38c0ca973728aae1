// Stand-in for AndroidX ContextCompat (receiver registration, permission check, service start).
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class ContextCompat {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            return NotificationHelper.registerReceiverLegacy(context, receiver, filter, flags);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return NotificationHelper.registerExportedReceiver(context, receiver, filter, flags);
        }
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
            return context.registerReceiver(receiver, filter, getBroadcastPermission(context), null);
        }
        return context.registerReceiver(receiver, filter);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // No POST_NOTIFICATIONS special case; AndroidX answers it from notification settings
        // before Android 13.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.startForeground(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /** The app's own signature permission that keeps a "not exported" receiver private. */
    public static String getBroadcastPermission(Context context) {
        String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return permission;
        }
        throw new RuntimeException("Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest");
    }
}
