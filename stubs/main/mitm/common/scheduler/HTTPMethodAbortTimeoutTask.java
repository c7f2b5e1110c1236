// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.scheduler;

import java.net.HttpURLConnection;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog that, when run (scheduled after a timeout), disconnects the HTTP connection and so aborts the
 * request. isDone() tells afterwards whether it ran (or was cancelled).
 */
public class HTTPMethodAbortTimeoutTask extends FutureTask<Void> implements NamedRunnableFuture<Void>
{
    private final static Logger logger = LoggerFactory.getLogger(HTTPMethodAbortTimeoutTask.class);

    private final String name;

    public HTTPMethodAbortTimeoutTask(HttpURLConnection connection, String name)
    {
        super(() ->
        {
            logger.warn("Timeout of {}: disconnecting {}", name, connection.getURL());

            connection.disconnect();

            return null;
        });

        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
