// Stand-in for a SavedStateHandle live-data/flow listener.
package unnamed;

public interface ValueListener {
    void onValueChanged(Object value);

    /** kotlinx StateFlow.collect: hands each value to the collector; never returns normally. */
    Object collect(Object collector, ContinuationBase continuation);
}
