// Stands in for the value an outside library pairs with a version string (library not identified; type only).
package unnamed;

public class CallConfig {
}
