package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Receives the service's start answer and hands it to the waiting queue: an empty string for
 * success (code 1), otherwise the error text.
 */
public final class StartResultCallback extends ResultReceiver {
    public final ArrayBlockingQueue<String> result;
    public final byte kind;

    public StartResultCallback(ArrayBlockingQueue<String> result, Handler handler, byte kind) {
        super(handler);
        this.result = result;
        this.kind = kind;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Only code 1 is success. It is sent as the empty string so the waiter can tell it apart
        // from error text.
        if (resultCode == 1) {
            // offer never blocks; if the queue is already full, this answer is dropped.
            result.offer("");
            return;
        }
        String error = resultData != null ? resultData.getString("error") : null;
        // A missing bundle or error key still yields a message, so the waiter never receives null.
        result.offer(error != null ? error : "Android Agent Browser failed.");
    }
}
