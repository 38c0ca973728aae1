// Stand-in for DataStore's Preferences.Key.
package unnamed;

public class PreferencesKey {
    public final String a;

    public PreferencesKey(String name) {
        this.a = name;
    }
}
