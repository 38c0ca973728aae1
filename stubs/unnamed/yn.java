// Stand-in for Firebase's ComponentFactory (create a component from its container).
package unnamed;

public interface yn {
    Object d(rc container);
}
