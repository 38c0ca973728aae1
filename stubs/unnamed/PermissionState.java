// Stand-in for Capacitor's PermissionState enum.
package unnamed;

public enum PermissionState {
    GRANTED, DENIED, PROMPT
}
