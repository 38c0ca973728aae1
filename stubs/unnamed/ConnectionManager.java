// Stands in for Play Core's ServiceConnectionManager (also named ServiceClient).
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectionManager {
    public PlayCoreLogger logger;
    public final AtomicReference binderRef = new AtomicReference();
    public String clientName;
    public final ArrayList pendingRequests = new ArrayList();
    public final Object lock = new Object();
    public final Set pendingTasks = new HashSet();
    public Handler serviceHandler;

    /** Drops a finished task's source from the set of tasks waiting on the service. */
    public void finishTask(PendingResultHolder holder) {
        synchronized (this.lock) {
            this.pendingTasks.remove(holder);
        }
    }

    /** The handler, on a thread named after the client, that connection work is posted to. */
    public Handler handler() {
        synchronized (this.lock) {
            if (this.serviceHandler == null) {
                HandlerThread thread = new HandlerThread(this.clientName, 10);
                thread.start();
                this.serviceHandler = new Handler(thread.getLooper());
            }
            return this.serviceHandler;
        }
    }

    /** Fails every task still waiting on the service, as the binder has died. */
    public void failPendingTasks() {
        for (Object holder : this.pendingTasks) {
            ((PendingResultHolder) holder).setException(new RemoteException(String.valueOf(this.clientName).concat(" : Binder has died.")));
        }
        this.pendingTasks.clear();
    }
}
