// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * An iterator over a resource (a database cursor for example) which must be closed when no longer needed.
 */
public interface CloseableIterator<T>
{
    boolean hasNext() throws CloseableIteratorException;

    /**
     * Returns the next element. Throws NoSuchElementException when there is none.
     */
    T next() throws CloseableIteratorException;

    void close() throws CloseableIteratorException;
}
