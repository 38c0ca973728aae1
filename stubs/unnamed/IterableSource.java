// Stands in for Kotlin's GeneratorSequence: start is a Function0, step a Function1.
package unnamed;

public class IterableSource {
    public Object start;
    public Object step;
}
