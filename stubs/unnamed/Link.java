// Stand-in for AbstractFuture's Waiter node: the waiting thread and the next waiter.
package unnamed;

public class Link {
    public volatile Thread thread;
    public volatile Link next;
}
