// Stand-in for Play Services cloud messaging's callback binder that completes the task.
package unnamed;

import android.os.Binder;

public final class ResultReceiverBinder extends Binder {
    public final MessagingClient client;
    public final PendingResultHolder completion;

    public ResultReceiverBinder(MessagingClient client, PendingResultHolder completion) {
        this.client = client;
        this.completion = completion;
    }
}
