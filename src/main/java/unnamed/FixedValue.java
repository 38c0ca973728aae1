/*
 * Resolves every get call to the value given at construction, whatever container is passed.
 */
package unnamed;

public final class FixedValue implements ArgResolver {
    public final byte flags;
    public final Object value;

    public FixedValue(Object value, byte flags) {
        this.flags = flags;
        this.value = value;
    }

    @Override public final Object get(ComponentContainer ctx) {
        byte flags = this.flags;
        return value;
    }
}
