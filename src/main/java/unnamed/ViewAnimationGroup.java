/*
 * Runs a list of ViewAnimation objects as one group. start pushes the shared duration,
 * interpolator and completion counter into each animation, then starts its view's animator. cancel
 * cancels every animation. The started flag makes repeated start calls, or a cancel before any
 * start, do nothing. An animation whose view is gone is not started, but it still gets the
 * duration.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public final class ViewAnimationGroup {
    public boolean started;
    /**
     * -1 means unset: a negative value leaves each animation's own duration alone, while 0 is
     * applied.
     */
    public long duration = -1;
    /**
     * One counter is shared by every animation as its listener, and it is attached only when a
     * group listener is set.
     */
    public final CompletionCounter completionCounter;
    public Interpolator interpolator;
    public ViewAnimationListener listener;
    public final ArrayList animations;

    public ViewAnimationGroup() {
        CompletionCounter sourceAdapter = new CompletionCounter(this);
        this.completionCounter = sourceAdapter;
        ArrayList arrayList = new ArrayList();
        this.animations = arrayList;
    }

    public final void cancel() {
        if (this.started) {
            ArrayList arrayList = this.animations;
            int size = arrayList.size();
            int index = 0;
            while (index < size) {
                Object obj = arrayList.get(index);
                index++;
                ((ViewAnimation) obj).cancel();
            }
            this.started = false;
        }
    }

    public final void start() {
        if (!this.started) {
            ArrayList arrayList = this.animations;
            int size = arrayList.size();
            int index = 0;
            while (index < size) {
                Object obj = arrayList.get(index);
                index++;
                ViewAnimation animation = (ViewAnimation) obj;
                long duration = this.duration;
                if (duration >= 0) {
                    animation.setDuration(duration);
                }
                Interpolator interpolator = this.interpolator;
                if (interpolator != null) {
                    // view.animate() returns the view's single ViewPropertyAnimator, so the
                    // interpolator set here applies to the start call below.
                    View view = (View) animation.viewRef.get();
                    if (view != null) {
                        view.animate().setInterpolator(interpolator);
                    }
                }
                if (this.listener != null) {
                    animation.setListener(this.completionCounter);
                }
                View view = (View) animation.viewRef.get();
                if (view != null) {
                    view.animate().start();
                }
            }
            // Set even when the list is empty or no view remained, so a later start stays a no-op
            // until cancel.
            this.started = true;
        }
    }
}
