// Stands in for Material's animated-state holder: the owner an animator update listener acts on.
package unnamed;

public class AnimatorState {
    public Object owner;
}
