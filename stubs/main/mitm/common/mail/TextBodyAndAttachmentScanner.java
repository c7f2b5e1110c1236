// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import javax.mail.MessagingException;
import javax.mail.Part;

/**
 * Scans a message for its text body and its attachments: a text/plain part that is not an attachment (no
 * attachment disposition and no filename) goes to the text body listener, every other part to the attachment
 * listener. Of a multipart/alternative only the text/plain part is scanned.
 */
public class TextBodyAndAttachmentScanner extends AlternativePartScanner
{
    private static final int MAX_DEPTH = 32;

    public TextBodyAndAttachmentScanner(PartListener textBodyListener, PartListener attachmentListener)
    {
        super((parent, part, context) -> isTextBody(part) ?
                textBodyListener.onPart(parent, part, context) : attachmentListener.onPart(parent, part, context),
                MAX_DEPTH, AlternativePart.TEXT);
    }

    static boolean isTextBody(Part part)
    throws MessagingException
    {
        return part.isMimeType("text/plain") && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) &&
                MimeUtils.getFilenameQuietly(part) == null;
    }
}
