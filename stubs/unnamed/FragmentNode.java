// Stand-in for androidx.fragment's Fragment: its parent FragmentManager.
package unnamed;

public class FragmentNode {
    public FragmentManagerCore manager;

    public FragmentManagerCore parentManager() {
        // Returns null when unset, unlike Fragment.getParentFragmentManager, which throws.
        return manager;
    }
}
