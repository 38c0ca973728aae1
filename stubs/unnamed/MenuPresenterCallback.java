// Stand-in for appcompat's MenuPresenter.Callback (onOpenSubMenu / onCloseMenu).
package unnamed;

public interface MenuPresenterCallback {
    boolean j(MenuBuilder menu);

    void a(MenuBuilder menu, boolean allMenusAreClosing);
}
