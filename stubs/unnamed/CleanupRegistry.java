// Stands in for JNA's Cleaner: the head of its linked list of cleanup references and the list lock.
package unnamed;

public class CleanupRegistry {
    public CleanupReference head;
    public final Object lock = new Object();
}
