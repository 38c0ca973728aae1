/*
 * Wraps platform WindowInsets in an InsetsImpl chosen by SDK level and hands reads, equality and
 * conversion back to it. fromWindowInsets also fills the impl with root-view insets, bounds and
 * system UI visibility when the view is attached. CONSUMED holds one consumed instance picked per
 * SDK level when the class loads. subtractInsets shrinks InsetValues without letting any side go
 * below zero.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;
import java.util.WeakHashMap;

public final class WindowInsetsCompat {
    public static WindowInsetsCompat CONSUMED;
    public final InsetsImpl impl;

    static {
        // Levels 34 and up use InsetsImpl34's instance, 30 through 33 use InsetsImpl30's, and
        // lower levels use InsetsImpl's.
        WindowInsetsCompat windowInsetsCompat = Build.VERSION.SDK_INT >= 34 ? InsetsImpl34.CONSUMED : (Build.VERSION.SDK_INT >= 30 ? InsetsImpl30.CONSUMED : InsetsImpl.CONSUMED);
        CONSUMED = windowInsetsCompat;
    }

    public WindowInsetsCompat(WindowInsets windowInsets) {
        // Levels are tested from highest down, so the first match wins. For example, level 32 gets
        // InsetsImpl31 and level 27 gets LegacyInsetsImpl.
        if (Build.VERSION.SDK_INT >= 35) {
            this.impl = new InsetsImpl35(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 34) {
            this.impl = new InsetsImpl34(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 31) {
            this.impl = new InsetsImpl31(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsImpl30(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            this.impl = new InsetsImpl29(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new InsetsImpl28(this, windowInsets);
        } else {
            this.impl = new LegacyInsetsImpl(this, windowInsets);
        }
    }

    public WindowInsetsCompat() {
        // Builds a base impl that wraps no platform insets.
        this.impl = new InsetsImpl(this);
    }

    /**
     * Each side is clamped at zero. For example, (10, 20, 0, 5) minus (4, 30, 0, 0) gives (6, 0,
     * 0, 5). When no side changes, such as when subtracting all zeros, the same instance is
     * returned.
     */
    public static InsetValues subtractInsets(InsetValues insets, int left, int top, int right, int bottom) {
        int newLeft = Math.max(0, insets.left - left);
        int newTop = Math.max(0, insets.top - top);
        int newRight = Math.max(0, insets.right - right);
        int newBottom = Math.max(0, insets.bottom - bottom);
        if (newLeft == insets.left) {
            if (newTop == insets.top) {
                if (newRight == insets.right) {
                    if (newBottom == insets.bottom) return insets;
                }
            }
        }
        return InsetValues.of(newLeft, newTop, newRight, newBottom);
    }

    public static WindowInsetsCompat fromWindowInsets(WindowInsets windowInsets, View view) {
        // Throws NullPointerException for null insets before any SDK-specific impl is built.
        WindowInsetsCompat windowInsetsCompat = new WindowInsetsCompat(Objects.requireNonNull(windowInsets));
        // A null or detached view yields the bare wrapper with no root-view data.
        if (view == null) return windowInsetsCompat;
        if (!view.isAttachedToWindow()) return windowInsetsCompat;
        WeakHashMap viewRegistry = ViewCompatState.viewRegistry;
        WindowInsetsCompat rootInsets = RootInsetsLookup.getRootWindowInsets(view);
        InsetsImpl impl = windowInsetsCompat.impl;
        // Root insets, root bounds and the root view are stored first, and syncWithRootView runs
        // after them.
        impl.setRootWindowInsets(rootInsets);
        View rootView = view.getRootView();
        impl.copyRootViewBounds(rootView);
        impl.setRootView(rootView);
        impl.syncWithRootView();
        impl.setSystemUiVisibility(view.getWindowSystemUiVisibility());
        return windowInsetsCompat;
    }

    public final int getBottom() {
        // The four getters read the system window insets from the impl.
        return this.impl.getSystemWindowInsets().bottom;
    }

    public final int getLeft() {
        return this.impl.getSystemWindowInsets().left;
    }

    public final int getRight() {
        return this.impl.getSystemWindowInsets().right;
    }

    public final int getTop() {
        return this.impl.getSystemWindowInsets().top;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof WindowInsetsCompat)) return false;
        // Two wrappers are equal when their impls are equal by Objects.equals.
        if (Objects.equals(this.impl, ((WindowInsetsCompat)object).impl)) return true;
        return false;
    }

    public final WindowInsets toWindowInsets() {
        InsetsImpl insetsImpl = this.impl;
        // Only a PlatformInsetsImpl holds platform insets; any other impl gives null.
        WindowInsets windowInsets = insetsImpl instanceof PlatformInsetsImpl ? ((PlatformInsetsImpl)insetsImpl).platformInsets : null;
        return windowInsets;
    }

    @Override
    public final int hashCode() {
      // A null impl hashes to 0, which agrees with equals treating two null impls as equal.
      return this.impl == null ? 0 : this.impl.hashCode();
    }
}
