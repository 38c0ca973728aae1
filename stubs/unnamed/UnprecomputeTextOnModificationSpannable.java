// Stand-in for Emoji2's UnprecomputeTextOnModificationSpannable (compile-only).
package unnamed;

import android.text.Spannable;

/**
 * Writes go straight to the wrapped text; emoji2's wrapper first copies precomputed text to a
 * plain spannable.
 */
public class UnprecomputeTextOnModificationSpannable {
    public final Spannable spannable;

    public UnprecomputeTextOnModificationSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public void setSpan(Object what, int start, int end, int flags) {
        spannable.setSpan(what, start, end, flags);
    }
}
