// Stand-in for androidx.lifecycle's LifecycleOwner as LoaderManagerImpl holds it.
package unnamed;

public interface LoaderOwner {
}
