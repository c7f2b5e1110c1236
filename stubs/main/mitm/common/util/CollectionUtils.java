// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Queue;

import com.google.common.collect.Queues;

/**
 * Null safe collection helpers.
 */
public class CollectionUtils
{
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The size of the collection, 0 for null.
     */
    public static int getSize(Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * The elements of the collection as an array of the given component type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> collection, Class<T> clazz)
    {
        T[] array = (T[]) Array.newInstance(clazz, getSize(collection));

        return collection != null ? collection.toArray(array) : array;
    }

    /**
     * A thread safe view of the queue: every call is synchronized on the returned queue.
     */
    public static <T> Queue<T> synchronizedQueue(Queue<T> queue) {
        return Queues.synchronizedQueue(queue);
    }

    /**
     * Adds the elements of source that are instances of clazz to target.
     */
    public static <T> void copyCollectionFiltered(Collection<?> source, Collection<T> target, Class<T> clazz)
    {
        if (source == null) {
            return;
        }

        for (Object o : source)
        {
            if (clazz.isInstance(o)) {
                target.add(clazz.cast(o));
            }
        }
    }
}
