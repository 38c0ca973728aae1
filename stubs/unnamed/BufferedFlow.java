// Stand-in for kotlinx.coroutines flow's ChannelFlowOperatorImpl (a buffered flow) (compile-only).
package unnamed;

public final class BufferedFlow implements FlowStream {
    public BufferedFlow(SharedState flow, CoroutineCtx context, int capacity, OverflowPolicy overflow) {
    }
}
