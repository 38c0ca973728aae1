/*
 * Watches a binder for death and, when it dies, posts work carrying that binder and the
 * AgentBrowserService to the main looper. The post is needed because binderDied runs on a binder
 * thread rather than the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import prism4.ai.by.lawestro.AgentBrowserService;

public final class ServiceDeathWatcher implements IBinder.DeathRecipient {
    public final IBinder binder;
    public final AgentBrowserService service;

    public ServiceDeathWatcher(IBinder iBinder, AgentBrowserService agentBrowserService) {
        this.binder = iBinder;
        this.service = agentBrowserService;
    }

    @Override
    public final void binderDied() {
        new Handler(Looper.getMainLooper()).post(new ExecuteRunnable(this.binder, this.service, (byte) 5));
    }
}
