// Stand-in for Firebase's RestrictedComponentContainer.RestrictedPublisher (compile-only).
package unnamed;

public final class RestrictedEventPublisher implements EventPublisher {
}
