/*
 * Passes the value of an entry in state 3, 4 or 5 to a PendingResultHolder and reports it handled.
 * Other states and every error return false.
 */
package unnamed;

public final class ResultHandler
implements StateListener {
    public final PendingResultHolder holder;

    public ResultHandler(PendingResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean handleError(Exception exception) {
        return false;
    }

    @Override
    public final boolean handleResult(PersistedInstallationEntry event) {
        int state = event.state;
        if (state != 3 && state != 4 && state != 5) {
            return false;
        }
        this.holder.setResult(event.value);
        return true;
    }
}
