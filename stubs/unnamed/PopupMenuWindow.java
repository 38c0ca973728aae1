// Stands in for AppCompat's MenuPopupWindow (type only).
package unnamed;

public class PopupMenuWindow {
}
