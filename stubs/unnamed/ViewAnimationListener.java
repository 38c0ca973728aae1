// Stands in for AndroidX's ViewPropertyAnimatorListener as ViewAnimationGroup reports it: start and done of a round.
package unnamed;

public interface ViewAnimationListener {
    void onStart();

    void onDone();
}
