// Stands in for androidx.core ViewCompat.Api28Impl: the platform accessibility properties of a view.
package unnamed;

import android.view.View;

public final class ViewPropertyAccess {
    public static Boolean getPrimaryFlag(View view) {
        return view.isScreenReaderFocusable();
    }

    public static CharSequence getText(View view) {
        return view.getAccessibilityPaneTitle();
    }

    public static Boolean getSecondaryFlag(View view) {
        return view.isAccessibilityHeading();
    }

    public static void setPrimaryFlag(View view, Boolean value) {
        view.setScreenReaderFocusable(value != null && value);
    }

    public static void setText(View view, CharSequence value) {
        view.setAccessibilityPaneTitle(value);
    }

    public static void setSecondaryFlag(View view, Boolean value) {
        view.setAccessibilityHeading(value != null && value);
    }
}
