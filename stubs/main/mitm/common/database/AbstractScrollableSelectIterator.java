// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.database;

import java.sql.SQLException;
import java.util.NoSuchElementException;

import com.j256.ormlite.stmt.SelectIterator;

import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;

/**
 * A CloseableIterator over the rows of an ORMLite SelectIterator. Each row E is turned into an element T by
 * parseElement, and only the elements for which hasMatch is true are returned. The database cursor is closed
 * when the rows are used up or on close().
 */
public abstract class AbstractScrollableSelectIterator<E, ID, T> implements CloseableIterator<T>
{
    private final SelectIterator<E, ID> iterator;

    /*
     * The next matching element, valid if hasNextElement is true
     */
    private T nextElement;
    private boolean hasNextElement;

    protected AbstractScrollableSelectIterator(SelectIterator<E, ID> iterator) {
        this.iterator = iterator;
    }

    /**
     * Turns a row into an element. By default the row is the element.
     */
    @SuppressWarnings("unchecked")
    protected T parseElement(E element) {
        return (T) element;
    }

    /**
     * True if the element is to be returned.
     */
    protected abstract boolean hasMatch(T element);

    @Override
    public boolean hasNext()
    throws CloseableIteratorException
    {
        try {
            while (!hasNextElement)
            {
                if (!iterator.hasNextThrow())
                {
                    close();

                    return false;
                }

                T element = parseElement(iterator.nextThrow());

                if (hasMatch(element))
                {
                    nextElement = element;
                    hasNextElement = true;
                }
            }

            return true;
        }
        catch (SQLException e) {
            throw new CloseableIteratorException(e);
        }
    }

    @Override
    public T next()
    throws CloseableIteratorException
    {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        T result = nextElement;

        nextElement = null;
        hasNextElement = false;

        return result;
    }

    @Override
    public void close()
    throws CloseableIteratorException
    {
        try {
            iterator.close();
        }
        catch (SQLException e) {
            throw new CloseableIteratorException(e);
        }
    }
}
