// Stand-in for datatransport's backend event decoration (TransportBackend.decorate) (compile-only).
package unnamed;

public interface EventDecorator {
    EventData prepare(EventData event);
}
