// Stand-in for Firebase's Publisher (compile-only).
package unnamed;

public interface EventPublisher {
}
