/*
 * Handles a remote binder's death for a ConnectionManager. After logging, it fails each queued
 * request's result holder with a RemoteException that names the client. It then empties the queue
 * and, under the manager's lock, calls failPendingTasks.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
    public final ConnectionManager owner;

    public BinderDeathRecipient(ConnectionManager connectionManager) {
        this.owner = connectionManager;
    }

    @Override
    public final void binderDied() {
        ConnectionManager connectionManager = this.owner;
        connectionManager.logger.log(new Object[0], "reportBinderDeath");
        // The cleanup runs only when the manager's binder reference is already empty; in every
        // other case FailFast.unexpected() is called instead.
        if (connectionManager.binderRef.get() == null) {
            connectionManager.logger.log(new Object[]{connectionManager.clientName}, "%s : Binder has died.");
            ArrayList pendingRequests = connectionManager.pendingRequests;
            int size = pendingRequests.size();
            int i = 0;
            while (i < size) {
                Object request = pendingRequests.get(i);
                i++;
                // Requests without a result holder are skipped, so nothing is delivered to them.
                PendingResultHolder pendingResultHolder = ((PendingRequest) request).resultHolder;
                if (pendingResultHolder != null) {
                    pendingResultHolder.setException(new RemoteException(String.valueOf(connectionManager.clientName).concat(" : Binder has died.")));
                }
            }
            // The queue is cleared only after every holder has been failed, so each request is
            // completed before it is dropped.
            connectionManager.pendingRequests.clear();
            synchronized (connectionManager.lock) {
                connectionManager.failPendingTasks();
            }
            return;
        }
        FailFast.unexpected();
    }
}
