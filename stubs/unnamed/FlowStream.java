// Stand-in for kotlinx.coroutines flow's Flow (compile-only).
package unnamed;

public interface FlowStream {
}
