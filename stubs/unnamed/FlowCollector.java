// Stands in for kotlinx.coroutines.flow.FlowCollector (field type only).
package unnamed;

public interface FlowCollector {
}
