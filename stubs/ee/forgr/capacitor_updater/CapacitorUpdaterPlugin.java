// Stand-in for the live-update plugin (Capgo capacitor-updater): the members the app's fragments call.
package ee.forgr.capacitor_updater;

import android.webkit.WebView;

import org.json.JSONArray;

import unnamed.Plugin;
import unnamed.PluginCall;

public class CapacitorUpdaterPlugin extends Plugin {
    /** Preview-session controller the shake menu's leave/reload choices go to. */
    public unnamed.PreviewController previewController = new unnamed.PreviewController();

    // Synthetic lambda accessors used by PluginTask, PluginCallRunnable and CapacitorPageListener.
    public static void a0(CapacitorUpdaterPlugin plugin, PluginCall call, JSONArray args, String bundleId) {
    }

    public static void T(CapacitorUpdaterPlugin plugin, PluginCall call, JSONArray args, String bundleId) {
    }

    public static void G(CapacitorUpdaterPlugin plugin, String value) {
    }

    /** The Play Core install-state callback (in-app update progress). */
    public static void E(CapacitorUpdaterPlugin plugin, unnamed.InstallState installState) {
    }

    public static void b0(CapacitorUpdaterPlugin plugin, String value) {
    }

    public static void v(CapacitorUpdaterPlugin plugin, String value) {
    }

    public static void i(CapacitorUpdaterPlugin plugin, String value) {
    }

    // Synthetic lambda accessors run through SwitchRunnable kinds 8-13.
    public static void r(CapacitorUpdaterPlugin plugin, PluginCall call, Boolean value) {
    }

    public static void W(CapacitorUpdaterPlugin plugin, WebView webView, String value) {
    }

    public static void y(CapacitorUpdaterPlugin plugin, String value, PluginCall call) {
    }

    public static void c0(CapacitorUpdaterPlugin plugin, java.util.concurrent.atomic.AtomicReference reference, java.util.concurrent.Semaphore semaphore) {
    }

    public static void g(CapacitorUpdaterPlugin plugin, unnamed.UpdateRequest request, String value) {
    }

    public static void C(CapacitorUpdaterPlugin plugin, int[] values, unnamed.SwitchRunnable next) {
    }

    public static void r0(CapacitorUpdaterPlugin plugin, WebView webView) {
    }

    public static void m0(CapacitorUpdaterPlugin plugin, WebView webView, String serverUrl) {
    }

    public static void i0(CapacitorUpdaterPlugin plugin, long pageStartedAt) {
    }

    /** Shake-menu preview switch; this stand-in has no preview sessions, so the switch is refused. */
    public boolean setPreviewFromShakeMenu(String channel) {
        return false;
    }

    /** Names an ApplicationExitInfo reason code, e.g. 6 gives "REASON_ANR". */
    public static String applicationExitReasonName(int reason) {
        switch (reason) {
            case 1: return "REASON_EXIT_SELF";
            case 2: return "REASON_SIGNALED";
            case 3: return "REASON_LOW_MEMORY";
            case 4: return "REASON_CRASH";
            case 5: return "REASON_CRASH_NATIVE";
            case 6: return "REASON_ANR";
            case 7: return "REASON_INITIALIZATION_FAILURE";
            case 8: return "REASON_PERMISSION_CHANGE";
            case 9: return "REASON_EXCESSIVE_RESOURCE_USAGE";
            case 10: return "REASON_USER_REQUESTED";
            case 11: return "REASON_USER_STOPPED";
            case 12: return "REASON_DEPENDENCY_DIED";
            case 13: return "REASON_OTHER";
            default: return "REASON_UNKNOWN";
        }
    }

    /** Cuts the value to at most maxLength characters. */
    public static String truncateStatsMetadataValue(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }
}
