/*
 * Obtains sun.misc.Unsafe by reflection: getUnsafe reads each declared Unsafe field statically
 * after making it accessible and returns the first Unsafe value, or null; run exposes this as a
 * PrivilegedExceptionAction.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeAccessor implements PrivilegedExceptionAction {
    public static final Unsafe getUnsafe() throws IllegalAccessException {
        Unsafe unsafe = null;
        Field[] fields = Unsafe.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Object value = field.get(null);
            if(Unsafe.class.isInstance(value)){
                unsafe = Unsafe.class.cast(value);
                break;
            }
        }
        return unsafe;
    }

    @Override
    public final Object run() throws IllegalAccessException {
        return getUnsafe();
    }
}
