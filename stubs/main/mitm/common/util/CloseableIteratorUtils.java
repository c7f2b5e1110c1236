// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseableIteratorUtils
{
    private final static Logger logger = LoggerFactory.getLogger(CloseableIteratorUtils.class);

    /**
     * Reads the remaining elements into a list and closes the iterator.
     */
    public static <T> List<T> toList(CloseableIterator<? extends T> iterator)
    throws CloseableIteratorException
    {
        List<T> result = new LinkedList<>();

        try {
            while (iterator.hasNext()) {
                result.add(iterator.next());
            }
        }
        finally {
            closeQuietly(iterator);
        }

        return result;
    }

    public static void closeQuietly(CloseableIterator<?> iterator)
    {
        if (iterator == null) {
            return;
        }

        try {
            iterator.close();
        }
        catch (CloseableIteratorException e) {
            logger.warn("Error closing iterator", e);
        }
    }
}
