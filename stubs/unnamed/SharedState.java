// Stand-in for kotlinx.coroutines flow's StateFlow (compile-only).
package unnamed;

public interface SharedState extends FlowStream {
}
