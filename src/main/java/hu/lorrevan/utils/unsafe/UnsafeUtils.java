/*
 * Reads JVM memory layout values through sun.misc.Unsafe, which is reached by reflection on its
 * theUnsafe field.
 */
package hu.lorrevan.utils.unsafe;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class UnsafeUtils {

    private static final Unsafe UNSAFE = getUnsafe();

    /** Bytes between two elements of an Object[], that is the size of one reference. */
    public static final int ARRAY_OBJECT_INDEX_SCALE = UNSAFE.arrayIndexScale(Object[].class);

    private UnsafeUtils() {
    }

    private static Unsafe getUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
