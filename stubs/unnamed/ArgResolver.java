// Stands in for Firebase components' ComponentFactory: builds an instance from the component container.
package unnamed;

public interface ArgResolver {
    Object get(ComponentContainer container);
}
