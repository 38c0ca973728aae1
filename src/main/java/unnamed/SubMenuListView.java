/*
 * Drop-down list of menu items. It reports hover enter and exit for items to a listener. It also
 * maps the left and right arrow keys, mirrored in right-to-left layouts, to opening a submenu and
 * closing the current menu.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

public final class SubMenuListView extends DropDownList {
    public final byte collapseKeyCode;
    public final byte expandKeyCode;
    public ItemHoverListener hoverListener;
    public MenuEntry hoveredItem;

    public SubMenuListView(Context context, boolean z) {
        super(context, z);
        // In right-to-left layouts the arrow keys for opening and closing submenus are swapped.
        if (1 == context.getResources().getConfiguration().getLayoutDirection()) {
            // 21 and 22 are the DPAD left and right key codes.
            this.expandKeyCode = (byte) 21;
            this.collapseKeyCode = (byte) 22;
        } else {
            this.expandKeyCode = (byte) 22;
            this.collapseKeyCode = (byte) 21;
        }
    }

    @Override
    public final boolean onHoverEvent(MotionEvent motionEvent) {
        int pointToPosition;
        MenuListAdapter menuAdapter;
        int headersCount;
        if (this.hoverListener != null) {
            ListAdapter adapter = getAdapter();
            // The adapter is wrapped when header views were added. The header count is then
            // subtracted so that positions index the menu adapter.
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                headersCount = headerViewListAdapter.getHeadersCount();
                menuAdapter = (MenuListAdapter) headerViewListAdapter.getWrappedAdapter();
            } else {
                menuAdapter = (MenuListAdapter) adapter;
                headersCount = 0;
            }
            MenuEntry item = null;
            // No item is hovered on a hover-exit event (action 10), outside any row, on a header
            // row, or past the last menu item.
            if (motionEvent.getAction() != 10 && (pointToPosition = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY())) != -1 && (pointToPosition -= headersCount) >= 0 && pointToPosition < menuAdapter.getCount()) {
                item = menuAdapter.getItem(pointToPosition);
            }
            MenuEntry previousItem = this.hoveredItem;
            // Exit is reported for the old item before enter for the new one, and only on a
            // change, so moving within one row fires nothing.
            if (previousItem != item) {
                MenuModel menu = menuAdapter.menu;
                if (previousItem != null) {
                    this.hoverListener.onItemHoverExit(menu, previousItem);
                }
                this.hoveredItem = item;
                if (item != null) {
                    this.hoverListener.onItemHoverEnter(menu, item);
                }
            }
        }
        return super.onHoverEvent(motionEvent);
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        ListMenuItemView listMenuItemView = (ListMenuItemView) getSelectedView();
        // The expand key clicks only an enabled item that has a submenu, but the key is consumed
        // even when it does nothing.
        if (listMenuItemView != null && i == this.expandKeyCode) {
            if (listMenuItemView.isEnabled() && listMenuItemView.getItemData().hasSubMenu()) {
                performItemClick(listMenuItemView, getSelectedItemPosition(), getSelectedItemId());
            }
            return true;
        }
        // The collapse key clears the selection and closes the underlying menu, reaching through a
        // header wrapper as the hover code does.
        if (listMenuItemView != null && i == this.collapseKeyCode) {
            setSelection(-1);
            ListAdapter adapter = getAdapter();
            (adapter instanceof HeaderViewListAdapter ? (MenuListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuListAdapter) adapter).menu.close(false);
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Passing null stops hover reporting; events then go straight to the base view.
     */
    public void setHoverListener(ItemHoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }
}
