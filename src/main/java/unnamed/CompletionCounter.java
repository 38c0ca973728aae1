/*
 * Aggregates per-animation callbacks for a ViewAnimationGroup. The group's listener hears onStart
 * once per run and onDone only after as many onDone calls as the group has animations, after which
 * the count and both started flags reset for the next run.
 */
package unnamed;

public final class CompletionCounter extends EmojiInitCallback {

    public final ViewAnimationGroup owner;

    public int doneCount;

    public boolean started;

    public CompletionCounter(ViewAnimationGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        if (!started) {
            started = true;
            ViewAnimationListener listener = owner.listener;
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onDone() {
        // Example: with three animations, the third call fires the listener and then resets.
        int done = ++doneCount;
        ViewAnimationGroup owner = this.owner;
        if (done == owner.animations.size()) {
            ViewAnimationListener listener = owner.listener;
            if (listener != null) {
                listener.onDone();
            }
            doneCount = 0;
            started = false;
            owner.started = false;
        }
    }
}
