// Stand-in for appcompat's MenuPresenter.Callback (onOpenSubMenu / onCloseMenu).
package unnamed;

public interface ir {
    boolean j(xd0 menu);

    void a(xd0 menu, boolean allMenusAreClosing);
}
