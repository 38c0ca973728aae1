// Stands in for Firebase Installations' PersistedInstallationEntry: registration state (R8-unboxed enum) and the Installation ID.
package unnamed;

public class PersistedInstallationEntry {
    public int state;
    public Object value;
}
