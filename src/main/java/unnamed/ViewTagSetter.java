/*
 * Sets one view property through one of two paths. Each instance is fixed to a tag key, value
 * type, content-change type, minimum SDK and kind (0 boolean, 1 text, any other boolean). setValue
 * compares the running SDK with minSdk. At or above it, the value goes directly to
 * ViewPropertyAccess. Below it, the value is stored as a view tag, but only when it differs from
 * the stored one; an accessibility delegate is then installed and a content-change notification is
 * sent.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

public final class ViewTagSetter {
    public final int tagKey;
    public final Class valueType;
    public final byte contentChangeType;
    /**
     * The constructor narrows both int arguments to byte, so values above 127 wrap around.
     */
    public final byte minSdk;
    public final byte kind;

    public ViewTagSetter(int tagKey, Class valueType, int contentChangeType, int minSdk, byte kind) {
        this.kind = kind;
        this.tagKey = tagKey;
        this.valueType = valueType;
        this.contentChangeType = (byte) contentChangeType;
        this.minSdk = (byte) minSdk;
    }

    public final void setValue(View view, Object value) {
        int sdk = Build.VERSION.SDK_INT;
        byte kind = this.kind;
        int minSdk = this.minSdk;
        if (sdk < minSdk) {
            // Below the framework's minimum SDK the value is kept as a view tag.
            AccessibilityDelegateWrapper delegateWrapper = null;
            int currentSdk = Build.VERSION.SDK_INT;
            int tagKey = this.tagKey;

            Object current;
            if (currentSdk < minSdk) {
                current = view.getTag(tagKey);
                // A tag of another type counts as absent, so a foreign object under the same key
                // reads as null.
                if (!this.valueType.isInstance(current)) { current = null; }
            } else {
                switch (kind) {
                    case 0: current = ViewPropertyAccess.getPrimaryFlag(view); break;
                    case 1: current = ViewPropertyAccess.getText(view); break;
                    default: current = ViewPropertyAccess.getSecondaryFlag(view);
                }
            }

            boolean same;
            switch (kind) {
                case 0:
                    Boolean oldFlag = (Boolean) current;
                    Boolean newFlag = (Boolean) value;
                    // null and false both map to 0. Setting Boolean.FALSE where nothing is stored
                    // therefore counts as no change: there is no tag write and no notification.
                    // Setting Boolean.TRUE gives 0 against 1 and writes.
                    int oldBit = oldFlag == null ? 0 : oldFlag ? 1 : 0;
                    int newBit = newFlag == null ? 0 : newFlag ? 1 : 0;
                    same = oldBit == newBit;
                    break;
                case 1: same = TextUtils.equals((CharSequence) current, (CharSequence) value); break;
                default:
                    Boolean oldState = (Boolean) current;
                    Boolean newState = (Boolean) value;
                    int oldStateBit = oldState == null ? 0 : oldState ? 1 : 0;
                    int newStateBit = newState == null ? 0 : newState ? 1 : 0;
                    same = oldStateBit == newStateBit;
            }

            if (!same) {
                // The delegate is put in place before the tag is written. An existing bridge's
                // wrapper is reused, any other delegate is wrapped, and a view with no delegate
                // gets a new wrapper.
                View.AccessibilityDelegate delegate = ViewAccessibilityHelper.getAccessibilityDelegate(view);
                if (delegate != null) {
                    delegateWrapper = (delegate instanceof AccessibilityDelegateBridge)
                            ? ((AccessibilityDelegateBridge) delegate).wrapper
                            : new AccessibilityDelegateWrapper(delegate);
                }
                if (delegateWrapper == null) { delegateWrapper = new AccessibilityDelegateWrapper(); }
                ViewAccessibilityHelper.setAccessibilityDelegate(view, delegateWrapper);
                view.setTag(tagKey, value);
                // The notification follows setTag, so anything reacting to it reads the new value.
                ViewAccessibilityHelper.notifyContentChanged(view, this.contentChangeType);
            }
        } else {
            // On this path there is no change check and no notification here; the value is passed
            // through by kind.
            switch (kind) {
                case 0: ViewPropertyAccess.setPrimaryFlag(view, (Boolean) value); break;
                case 1: ViewPropertyAccess.setText(view, (CharSequence) value); break;
                default: ViewPropertyAccess.setSecondaryFlag(view, (Boolean) value);
            }
        }
    }
}
