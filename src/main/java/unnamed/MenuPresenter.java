package unnamed;

import android.content.Context;

/**
 * AppCompat's menu presenter: it is set up for a menu, given the callback that hears of opened
 * sub-menus and closed menus, and expands or collapses an item's action view.
 */
public interface MenuPresenter {
    void setCallback(MenuPresenterCallback callback);

    boolean isReady();

    void reset();

    /**
     * allMenusAreClosing tells whether the whole menu is closing rather than only a sub-menu.
     */
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    boolean expandItemActionView(MenuEntry item);

    boolean collapseItemActionView(MenuEntry item);

    /**
     * This runs before the presenter is used for the given menu.
     */
    void initForMenu(Context context, MenuBuilder menu);
}
