// Stand-in for the Context a FragmentHostCallback holds.
package unnamed;

public class HostContext {
}
