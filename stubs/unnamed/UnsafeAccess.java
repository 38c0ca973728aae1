// Stand-in for the Unsafe holder kotlinx's atomics use: the JVM's own sun.misc.Unsafe.
package unnamed;

import java.lang.reflect.Field;

public final class UnsafeAccess {
    public static final sun.misc.Unsafe UNSAFE = load();

    private UnsafeAccess() {
    }

    private static sun.misc.Unsafe load() {
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (sun.misc.Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The field offset of a declared field. */
    public static long offsetOf(Class<?> type, String name) {
        try {
            return UNSAFE.objectFieldOffset(type.getDeclaredField(name));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
