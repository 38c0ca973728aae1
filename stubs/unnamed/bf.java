// Stand-in for the live-update plugin's result callback (compile-only).
package unnamed;

import java.util.HashMap;

public interface bf {
    void a(HashMap result);
}
