// Stands in for AppCompat's MenuBuilder; compile-only.
package unnamed;

public class MenuModel {
    /**
     * Does nothing; AppCompat's MenuBuilder closes its presenters.
     */
    public void close(boolean closeAllMenus) {
    }
}
