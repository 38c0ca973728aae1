// Stands in for AppCompat's MenuItemImpl (type only).
package unnamed;

public class MenuEntry {
}
