// Stand-in for Capacitor's CapConfig (only the logging flag is read).
package unnamed;

public class tf {
    public boolean l = true;
}
