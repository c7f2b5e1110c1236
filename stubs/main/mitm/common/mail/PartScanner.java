// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Walks the MIME tree of a part and calls the listener for every part that is not a multipart (attached
 * messages included, which are not opened).
 */
public class PartScanner
{
    public interface PartListener
    {
        /**
         * Called for each part found. parent is the multipart part holding it (null for the scanned part itself),
         * context the scanner. Returns false to end the scan.
         */
        boolean onPart(Part parent, Part part, Object context)
        throws MessagingException, IOException, PartException;
    }

    private final PartListener listener;

    /*
     * The depth of nested multiparts beyond which scanning fails
     */
    private final int maxDepth;

    public PartScanner(PartListener listener, int maxDepth)
    {
        this.listener = listener;
        this.maxDepth = maxDepth;
    }

    public void scanPart(Part part)
    throws MessagingException, IOException, PartException
    {
        scanPart(null, part, 0);
    }

    /**
     * Scans the part. Returns false if the scan must end.
     */
    protected boolean scanPart(Part parent, Part part, int depth)
    throws MessagingException, IOException, PartException
    {
        if (depth > maxDepth) {
            throw new PartException("The maximum depth (" + maxDepth + ") has been exceeded.");
        }

        if (part.isMimeType("multipart/*"))
        {
            Object content = part.getContent();

            if (content instanceof Multipart) {
                return scanMultipart(part, (Multipart) content, depth);
            }
        }

        return listener.onPart(parent, part, this);
    }

    /**
     * Scans the parts of the multipart. Returns false if the scan must end.
     */
    protected boolean scanMultipart(Part part, Multipart multipart, int depth)
    throws MessagingException, IOException, PartException
    {
        for (int i = 0; i < multipart.getCount(); i++)
        {
            if (!scanPart(part, multipart.getBodyPart(i), depth + 1)) {
                return false;
            }
        }

        return true;
    }
}
