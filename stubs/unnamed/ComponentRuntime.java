// Stand-in for Firebase's ComponentContainer interface.
package unnamed;

import java.util.Set;

public interface ComponentRuntime {
    Object getDependency(Class type);

    ValueSupplier getDeferredProvider(DependencyKey key);

    Set getSetDependency(DependencyKey key);

    ValueSupplier getProvider(Class type);

    ValueSupplier getProviderForKey(DependencyKey key);

    Object getDependencyValue(DependencyKey key);
}
