// Stand-in for Firebase's event subscriber queue (compile-only).
package unnamed;

public interface EventStream {
    void emit(Object event);
}
