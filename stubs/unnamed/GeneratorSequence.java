// Stands in for Kotlin's GeneratorSequence: start is a Function0, step a Function1.
package unnamed;

public class GeneratorSequence {
    public Object start;
    public Object step;
}
