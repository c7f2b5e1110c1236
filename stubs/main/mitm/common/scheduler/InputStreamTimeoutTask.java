// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.scheduler;

import java.io.InputStream;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog that, when run (scheduled after a timeout), closes the stream so that a blocked read ends.
 * isDone() tells afterwards whether it ran (or was cancelled).
 */
public class InputStreamTimeoutTask extends FutureTask<Void> implements NamedRunnableFuture<Void>
{
    private final static Logger logger = LoggerFactory.getLogger(InputStreamTimeoutTask.class);

    private final String name;

    public InputStreamTimeoutTask(InputStream input, String name)
    {
        super(() ->
        {
            logger.warn("Timeout of {}: closing the input", name);

            IOUtils.closeQuietly(input);

            return null;
        });

        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
