// Stands in for AndroidX lifecycle's ViewModel as ViewModelStore clears it.
package unnamed;

public interface Disposable {
    void dispose();
}
