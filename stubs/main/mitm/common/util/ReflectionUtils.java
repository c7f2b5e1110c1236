// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.lang.reflect.Method;

public class ReflectionUtils
{
    /**
     * Returns the public method with the given name and parameter types, or null when the class has none.
     */
    public static Method getMethodQuietly(Class<?> clazz, String name, Class<?>... parameterTypes)
    {
        try {
            return clazz.getMethod(name, parameterTypes);
        }
        catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }
}
