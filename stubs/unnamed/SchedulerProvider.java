// Stand-in for a datatransport provider of a runtime dependency (compile-only).
package unnamed;

public interface SchedulerProvider extends ValueSupplier {
}
