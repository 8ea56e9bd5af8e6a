/*
 * Joins any number of same-typed arrays into one new array, keeping their order.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils
{

    @SafeVarargs
    public static <T> T[] concatArrays(T[]... lists)
    {
        // With no arguments, the element type comes from the runtime type of the varargs array
        // itself.
        if (lists.length == 0)
            return (T[]) Array.newInstance(lists.getClass().getComponentType().getComponentType(), 0);
        int length = 0;
        for (int i = 0; i < lists.length; i++)
            length += lists[i].length;
        // copyOf keeps the first array's runtime type; lengths 2 and 3 give five slots, the second
        // copied in at offset 2.
        T[] result = Arrays.copyOf(lists[0], length);
        int offset = lists[0].length;
        for (int i = 1; i < lists.length; i++)
        {
            T[] list = lists[i];
            System.arraycopy(list, 0, result, offset, list.length);
            offset += list.length;
        }
        return result;
    }

}
