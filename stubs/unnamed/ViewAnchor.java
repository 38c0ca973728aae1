// Stands in for Material's view-anchored owner: the view whose parent is redrawn on each frame.
package unnamed;

import android.view.View;

public class ViewAnchor {
    public View view;
}
