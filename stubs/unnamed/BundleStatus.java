// Stand-in for the Capgo live-update plugin's BundleStatus.
package unnamed;

public enum BundleStatus {
    ERROR
}
