// Stand-in for AbstractFuture's Listener node (a marker here).
package unnamed;

public class Listener {
}
