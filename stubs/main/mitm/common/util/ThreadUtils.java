// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

public class ThreadUtils
{
    /**
     * Sleeps for the given milliseconds. An interrupt ends the sleep early and is kept on the thread.
     */
    public static void sleepQuietly(long milliseconds)
    {
        try {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
