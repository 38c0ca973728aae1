package unnamed;

/**
 * Counts completions across the owner's items and reports start once and done once per round.
 */
public final class CompletionCounter extends EmojiInitCallback {

    public final CompletionOwner owner;

    public int doneCount;

    public boolean started;

    public CompletionCounter(CompletionOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // The flag makes repeated start calls in one round notify the listener only once.
        if (!started) {
            started = true;
            CompletionListener listener = owner.listener;
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onDone() {
        int done = ++doneCount;
        CompletionOwner owner = this.owner;
        // Done fires only when the count equals the item count exactly; with three items, the
        // third call ends the round.
        if (done == owner.items.size()) {
            CompletionListener listener = owner.listener;
            if (listener != null) {
                listener.onDone();
            }
            // Resetting here lets the same counter run the next round from zero.
            doneCount = 0;
            started = false;
            owner.running = false;
        }
    }
}
