// Stands in for androidx.core's ViewPropertyAnimatorCompat: a view's animator, held weakly.
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewAnimation {
    public final WeakReference viewRef;

    public ViewAnimation(View view) {
        this.viewRef = new WeakReference(view);
    }

    public void setDuration(long duration) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
    }

    public void cancel() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    /** Reports the animation's start and end to the listener. */
    public void setListener(final EmojiInitCallback listener) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            // A cancel is not passed on by itself; it only reaches onDone. The AndroidX listener
            // also gets onAnimationCancel.
            view.animate().setListener(listener == null ? null : new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onDone();
                }
            });
        }
    }
}
