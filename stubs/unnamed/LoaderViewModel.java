// Stand-in for androidx.loader's LoaderManagerImpl.LoaderViewModel and its factory.
package unnamed;

/**
 * A plain Object, unlike androidx's factory, which creates LoaderViewModel instances.
 */
public final class LoaderViewModel {
    public static final Object FACTORY = new Object();

    public LoaderViewModel() {
    }
}
