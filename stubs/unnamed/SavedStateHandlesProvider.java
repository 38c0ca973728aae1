// Stand-in for AndroidX SavedStateHandle's saved-state provider (compile-only).
package unnamed;

public final class SavedStateHandlesProvider {
    public final ComponentContainer handle;

    public SavedStateHandlesProvider(ComponentContainer handle, byte kind) {
        this.handle = handle;
    }
}
