// Stand-in for Firebase's ComponentRegistrarProcessor (compile-only).
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentRegistrarProcessor {
    List r(ComponentRegistrar registrar);
}
