// Stands in for kotlinx.coroutines' Symbol: a named marker state.
package unnamed;

public class SlotState {
    public final String name;
    public final byte kind;

    public SlotState(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + this.name + ">";
    }
}
