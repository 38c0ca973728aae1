/*
 * Contract for looking up a ServiceInstance by class and for checking whether a class is
 * registered.
 */
package unnamed;

public interface ServiceRegistry {
    ServiceInstance resolve(Class type);

    boolean isRegistered(Class type);
}
