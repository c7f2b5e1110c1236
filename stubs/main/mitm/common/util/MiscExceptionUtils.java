// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MiscExceptionUtils
{
    /**
     * Returns the first throwable in the cause chain of t (t included) that is of the given type, or null.
     */
    public static <T extends Throwable> T getCause(Throwable t, Class<T> type)
    {
        int index = ExceptionUtils.indexOfType(t, type);

        return index >= 0 ? type.cast(ExceptionUtils.getThrowables(t)[index]) : null;
    }
}
