// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.scheduler;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FutureUtils
{
    private final static Logger logger = LoggerFactory.getLogger(FutureUtils.class);

    /**
     * Cancels the future if it is not null. Errors are logged, not thrown.
     */
    public static void cancelQuietly(Future<?> future, boolean mayInterruptIfRunning)
    {
        if (future == null) {
            return;
        }

        try {
            future.cancel(mayInterruptIfRunning);
        }
        catch (RuntimeException e) {
            logger.warn("Error cancelling future", e);
        }
    }
}
