// Stands in for JNA's Cleaner.Cleanable, as its cleanup call is named here.
package unnamed;

public interface Cleanable {
    void cleanup();
}
