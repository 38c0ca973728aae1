/*
 * Bundles an Android Context with per-request state: plain fields for settings, callback and
 * repository, and an atomic flag for a pending request.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppContextHolder {
    public final Context context;
    public boolean initialized = false;
    public final AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * Built during field initialization, which runs before the constructor body stores context.
     */
    public final ContextHandler handler = new ContextHandler(this);
    public PendingRequest request;
    public ClientSettings settings;
    public MessengerIpcClient callback;
    public FileBridgeCommand repository;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
