// Stands in for kotlinx.coroutines.Job (field type only).
package unnamed;

public interface Job {
}
