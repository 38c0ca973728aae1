// Stand-in for Firebase's Component (compile-only).
package unnamed;

import java.util.Set;

public class FirebaseComponent {
    public final String a;
    public final Set b;
    public final Set c;
    public final boolean d;
    public final boolean e;
    public final Object f;
    public final Set g;

    public FirebaseComponent(String name, Set providedInterfaces, Set dependencies, int instantiation, int type, Object factory, Set publishedEvents) {
        this.a = name;
        this.b = providedInterfaces;
        this.c = dependencies;
        this.d = instantiation != 0;
        this.e = type != 0;
        this.f = factory;
        this.g = publishedEvents;
    }
}
