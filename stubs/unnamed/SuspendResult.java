// Stands in for the result type a Kotlin suspend-function state machine keeps (field type only).
package unnamed;

public class SuspendResult {
}
