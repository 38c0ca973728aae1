// Stand-in for the Capgo live-update plugin's updater with launch listeners (a CapgoUpdater with a launch notifier).
package unnamed;

public class LaunchAwareUpdater extends CapgoUpdater {
    public LaunchNotifier launchNotifier = new LaunchNotifier();
}
