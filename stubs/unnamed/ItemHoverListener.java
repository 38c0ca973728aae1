// Stands in for AppCompat's MenuItemHoverListener.
package unnamed;

public interface ItemHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuEntry item);

    void onItemHoverExit(MenuModel menu, MenuEntry item);
}
