// Stand-in for androidx.fragment's FragmentManager: its parent fragment, host and lifecycle dispatcher.
package unnamed;

public class FragmentManagerCore {
    public FragmentNode parent;
    public Host host;
    public FileBridgeCommand lifecycleDispatcher;

    /** FragmentHostCallback: the host's context. */
    public static final class Host {
        public HostContext context;
    }
}
