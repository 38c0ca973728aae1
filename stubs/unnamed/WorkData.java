// Stand-in for androidx.work.Data: its key/value map.
package unnamed;

import java.util.HashMap;

public class WorkData {
    public HashMap values = new HashMap();
}
