// Stand-in for Firebase's ComponentFactory (create a component from its container).
package unnamed;

public interface ComponentFactory {
    Object d(FirebaseComponentContainer container);
}
