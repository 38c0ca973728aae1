/*
 * Mirrors the binding lifecycle of the agent browser service into AgentBrowserPlugin's shared
 * serviceMessenger and serviceBound fields. A connection wraps the binder in a Messenger and, on
 * newer devices, tries to attach the live view. Disconnects, dead bindings and null bindings clear
 * both fields and report the live view as failed.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;

import prism4.ai.by.lawestro.AgentBrowserPlugin;

public final class AgentBrowserServiceConnection implements ServiceConnection {

    public final AgentBrowserPlugin plugin;

    public AgentBrowserServiceConnection(AgentBrowserPlugin agentBrowserPlugin) {
        this.plugin = agentBrowserPlugin;
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        // A dead binding gets the same cleanup as a disconnect, so the plugin never keeps a
        // messenger to a binding that cannot recover.
        onServiceDisconnected(componentName);
    }

    @Override // android.content.ServiceConnection
    public final void onNullBinding(ComponentName componentName) {
        AgentBrowserPlugin agentBrowserPlugin = this.plugin;
        agentBrowserPlugin.serviceMessenger = null;
        agentBrowserPlugin.serviceBound = false;
        agentBrowserPlugin.failLiveView("Android Agent Browser returned an invalid connection.");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Messenger messenger = new Messenger(iBinder);
        AgentBrowserPlugin agentBrowserPlugin = this.plugin;
        agentBrowserPlugin.serviceMessenger = messenger;
        // The live view is only attached on API 30 or newer; on older versions the messenger is
        // stored but nothing is attached.
        if (Build.VERSION.SDK_INT >= 30) {
            agentBrowserPlugin.tryAttachLiveView();
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        AgentBrowserPlugin agentBrowserPlugin = this.plugin;
        agentBrowserPlugin.serviceMessenger = null;
        agentBrowserPlugin.serviceBound = false;
        // Failure is reported only while a live request is outstanding, so an idle disconnect
        // stays silent.
        if (agentBrowserPlugin.liveRequest != null) {
            agentBrowserPlugin.failLiveView("Android Agent Browser stopped.");
        }
    }
}
