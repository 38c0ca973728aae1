package unnamed;

/**
 * Runs after Enter or an editor action, which may submit a form or move focus: the state is pushed
 * and the focused editor looked up again.
 */
public final class SubmitCallback implements Runnable {
    public final AgentBrowserPresentation presentation;

    public SubmitCallback(AgentBrowserPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void run() {
        // Posted to the main handler, so both steps run after the current main-thread work, state
        // first.
        presentation.mainHandler.post(() -> {
            presentation.pushState();
            presentation.snapshotView();
        });
    }
}
