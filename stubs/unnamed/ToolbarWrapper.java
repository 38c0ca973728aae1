// Stands in for AppCompat's ToolbarWidgetWrapper (the fields the navigation-button listener reads).
package unnamed;

import android.view.View;
import android.view.Window;

public class ToolbarWrapper {
    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
