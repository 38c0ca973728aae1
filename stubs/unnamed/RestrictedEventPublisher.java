// Stand-in for Firebase's RestrictedComponentContainer.RestrictedPublisher: the container's publisher it wraps (compile-only).
package unnamed;

public final class RestrictedEventPublisher implements EventPublisher {
    public final EventPublisher delegate;

    public RestrictedEventPublisher(EventPublisher delegate) {
        this.delegate = delegate;
    }
}
