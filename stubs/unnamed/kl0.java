// Stand-in for DataStore's Preferences.Key.
package unnamed;

public class kl0 {
    public final String a;

    public kl0(String name) {
        this.a = name;
    }
}
