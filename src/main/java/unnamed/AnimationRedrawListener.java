/*
 * Each animation frame redraws by invalidating the parent of the ViewAnchor that the state's owner
 * is cast to.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationRedrawListener
implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatorState state;

    public AnimationRedrawListener(AnimatorState state, View view) {
        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((View) ((ViewAnchor) this.state.owner).view.getParent()).invalidate();
    }
}
