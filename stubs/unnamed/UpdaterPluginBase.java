// Stand-in for the Capgo live-update plugin's updater with launch listeners (a BundleDeleteTask with a launch notifier).
package unnamed;

public class UpdaterPluginBase extends BundleDeleteTask {
    public LaunchNotifier launchNotifier = new LaunchNotifier();
}
