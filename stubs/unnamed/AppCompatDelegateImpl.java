// Stand-in for AppCompat's AppCompatDelegateImpl (compile-only).
package unnamed;

import android.view.View;
import android.view.Window;

public class AppCompatDelegateImpl {
    public Object x;
    public Window n;
    public Runnable y;
    public View w;
    public ViewPropertyAnimatorCompat z;
    public Object v;
    public View B;

    public void H() {
    }
}
