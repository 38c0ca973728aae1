// Stand-in for a notification plugin wrapper holding the plugin its events go to (compile-only).
package unnamed;

public class NotificationPlugin {
    public Plugin plugin;
}
