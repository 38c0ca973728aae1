package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The browser side of the remote input connection: codes 1..21 from BrowserInputConnection run as
 * InputConnectionTask on the browser's main thread, and the result bundle is the reply.
 */
public final class InputConnectionBinder extends Binder {
    public static final String DESCRIPTOR = "prism4.ai.by.lawestro.BrowserInput";
    public final InputSession session;
    public final Handler handler;

    public InputConnectionBinder(InputSession session, Handler handler) {
        this.session = session;
        this.handler = handler;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside 1..21 go to Binder's default handling, which also answers system
        // transactions such as interface queries.
        if (code < 1 || code > 21) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws a SecurityException when the caller wrote a different
        // descriptor.
        data.enforceInterface(DESCRIPTOR);
        Bundle args = data.readBundle(InputConnectionBinder.class.getClassLoader());
        FutureTask<Object> task = new FutureTask<>(new InputConnectionTask(session, code, args));
        Object result;
        try {
            // The editor belongs to the main thread; a call already on it runs in place.
            if (Looper.myLooper() == handler.getLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
            // The wait lasts at most 2 seconds. A timeout, an interruption or a failing task
            // leaves the result null, and the reply is then an empty bundle.
            result = task.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            // cancel(false) does not interrupt a task that is already running, but it stops a
            // still-queued one from running later.
            task.cancel(false);
            result = null;
        }
        if (reply != null) {
            reply.writeNoException();
            reply.writeBundle(result instanceof Bundle ? (Bundle) result : Bundle.EMPTY);
        }
        // Every code in 1..21 counts as handled, even when the task failed.
        return true;
    }
}
