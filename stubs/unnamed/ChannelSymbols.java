// Stands in for kotlinx.coroutines' BufferedChannel symbols and segment size.
package unnamed;

public final class ChannelSymbols {
    public static final Object UNDEFINED = new Object();
    public static final Object CLOSED = new Object();
    public static final Object RESUMED = new Object();
    public static final Object SUSPENDED = new Object();
    public static final Object FAILED = new Object();
    public static final int SEGMENT_SIZE = 32;
}
