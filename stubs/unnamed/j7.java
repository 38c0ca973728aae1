// Stand-in for AppCompat's AppCompatDelegateImpl (compile-only).
package unnamed;

import android.view.View;
import android.view.Window;

public class j7 {
    public Object x;
    public Window n;
    public Runnable y;
    public View w;
    public g31 z;
    public Object v;
    public View B;

    public void H() {
    }
}
