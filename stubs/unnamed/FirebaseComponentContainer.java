// Stand-in for Firebase's ComponentContainer (get a dependency by its qualified type).
package unnamed;

public interface FirebaseComponentContainer {
    Object f(Qualified qualified);
}
