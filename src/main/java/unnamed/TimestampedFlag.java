/*
 * Mutable boolean-and-long pair; fields start false and zero.
 */
package unnamed;

public final class TimestampedFlag {
    public boolean flag;
    public long timestamp;
}
