// Stand-in for Capacitor's CapConfig (only the logging flag is read).
package unnamed;

public class CapConfig {
    public boolean l = true;
}
