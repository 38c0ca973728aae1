// Stand-in for AndroidX SavedStateHandle's saved-state provider (compile-only).
package unnamed;

public final class ContainerDelegate {
    public final ComponentContainer handle;

    public ContainerDelegate(ComponentContainer handle, byte kind) {
        this.handle = handle;
    }
}
