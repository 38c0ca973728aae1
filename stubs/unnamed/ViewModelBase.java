// Stand-in for AndroidX lifecycle's ViewModel (compile-only).
package unnamed;

public class ViewModelBase {
    public CloseableStore closeables;
}
