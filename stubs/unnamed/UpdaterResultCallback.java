// Stand-in for the live-update plugin's result callback (compile-only).
package unnamed;

import java.util.HashMap;

public interface UpdaterResultCallback {
    void a(HashMap result);
}
