// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.scheduler;

import java.util.concurrent.RunnableFuture;

/**
 * A RunnableFuture with a name, which tells who scheduled it.
 */
public interface NamedRunnableFuture<T> extends RunnableFuture<T>
{
    String getName();
}
