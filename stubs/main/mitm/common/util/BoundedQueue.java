// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.util.Queue;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ForwardingQueue;

/**
 * A queue holding at most maxSize elements: adding to a full queue drops the oldest element.
 */
public class BoundedQueue<T> extends ForwardingQueue<T>
{
    private final Queue<T> delegate;

    public BoundedQueue(int maxSize) {
        this.delegate = EvictingQueue.create(maxSize);
    }

    @Override
    protected Queue<T> delegate() {
        return delegate;
    }
}
