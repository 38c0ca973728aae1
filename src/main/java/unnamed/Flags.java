package unnamed;

public final class Flags {
    /** emoji2's font provider lookup; no downloadable-font provider exists here, so none is found. */
    public static FontProviderResult findProvider(android.content.Context context) {
        return null;
    }

    /** kotlinx.coroutines' marker for a context without thread-local elements. */
    public static final Object NO_THREAD_ELEMENTS = new Object();

    /** kotlinx.coroutines' updateThreadContext: no thread-context elements are kept, so nothing changes. */
    public static Object updateThreadContext(ExecutionContext context, Object countOrElement) {
        // Returning the marker means restoreThreadContext has nothing to undo.
        return NO_THREAD_ELEMENTS;
    }

    /** kotlinx.coroutines' restoreThreadContext: nothing was changed, so nothing is restored. */
    public static void restoreThreadContext(ExecutionContext context, Object oldState) {
    }

    /** True while MainActivity is started (visible to the user); written only by MainActivity. */
    public static volatile boolean hostVisible;

    /** okio's checkOffsetAndCount: the range offset..offset+count must lie within size. */
    public static void g(long size, long offset, long count) {
        // Bitwise OR of offset and count is negative when either is. Comparing size - offset with
        // count avoids the overflow that offset + count could hit. For example, size 10, offset 8
        // and count 3 throws because 10 - 8 = 2 is less than 3.
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + count);
        }
    }
}
