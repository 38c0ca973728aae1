// Stands in for Kotlin's ClassBasedDeclarationContainer: a marker for class-backed references.
package unnamed;

public interface ClassContainer {
}
