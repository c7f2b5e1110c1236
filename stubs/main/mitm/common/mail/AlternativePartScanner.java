// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * A PartScanner that scans only one part of each multipart/alternative: the preferred one (text/plain for
 * TEXT; text/html or multipart/related for HTML). Without it, the first part is taken for TEXT and the last
 * (the richest) for HTML.
 */
public class AlternativePartScanner extends PartScanner
{
    private final AlternativePart preferred;

    private boolean alternativeFound;

    public AlternativePartScanner(PartListener listener, int maxDepth, AlternativePart preferred)
    {
        super(listener, maxDepth);

        this.preferred = preferred;
    }

    @Override
    protected boolean scanMultipart(Part part, Multipart multipart, int depth)
    throws MessagingException, IOException, PartException
    {
        if (!part.isMimeType("multipart/alternative") || multipart.getCount() == 0) {
            return super.scanMultipart(part, multipart, depth);
        }

        alternativeFound = true;

        boolean html = preferred == AlternativePart.HTML;

        Part chosen = multipart.getBodyPart(html ? multipart.getCount() - 1 : 0);

        for (int i = multipart.getCount() - 1; i >= 0; i--)
        {
            Part candidate = multipart.getBodyPart(i);

            if (html ? candidate.isMimeType("text/html") || candidate.isMimeType("multipart/related") :
                    candidate.isMimeType("text/plain"))
            {
                chosen = candidate;

                break;
            }
        }

        return scanPart(part, chosen, depth + 1);
    }

    /**
     * True if a multipart/alternative was met by the last scans.
     */
    public boolean isAlternativeFound() {
        return alternativeFound;
    }
}
