// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.text.DateFormat;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/*
 * The text that ReplyBuilder and ForwardBuilder put in the body.
 */
class QuoteUtils
{
    /*
     * Room to type, then the signature line if any, then an empty line.
     */
    static String startOfBody(String sigLine) {
        return "\n\n" + (sigLine != null ? sigLine + "\n\n" : "");
    }

    /*
     * Every line of the text prefixed with "> ".
     */
    static String quote(String text)
    {
        StringBuilder sb = new StringBuilder();

        if (StringUtils.isBlank(text)) {
            return "";
        }

        for (String line : StringUtils.stripEnd(text, null).split("\r\n|\r|\n", -1)) {
            sb.append(line.startsWith(">") ? ">" : "> ").append(line).append('\n');
        }

        return sb.toString();
    }

    /*
     * "On <date>, <from> wrote:"
     */
    static String attribution(MimeMessage message)
    throws MessagingException
    {
        Date date = message.getSentDate();

        String from = addresses(message.getFrom());

        return (date != null ? "On " + DateFormat.getDateTimeInstance().format(date) + ", " : "") +
                StringUtils.defaultIfEmpty(from, "Unknown") + " wrote:\n";
    }

    static String forwardHeaders(MimeMessage message)
    throws MessagingException
    {
        StringBuilder sb = new StringBuilder("-------- Original Message --------\n");

        appendHeader(sb, "Subject", message.getSubject());

        Date date = message.getSentDate();

        appendHeader(sb, "Date", date != null ? DateFormat.getDateTimeInstance().format(date) : null);
        appendHeader(sb, "From", addresses(message.getFrom()));
        appendHeader(sb, "To", addresses(message.getRecipients(RecipientType.TO)));
        appendHeader(sb, "Cc", addresses(message.getRecipients(RecipientType.CC)));

        return sb.toString();
    }

    private static void appendHeader(StringBuilder sb, String name, String value)
    {
        if (StringUtils.isNotEmpty(value)) {
            sb.append(name).append(": ").append(value).append('\n');
        }
    }

    private static String addresses(Address[] addresses)
    {
        return ArrayUtils.isEmpty(addresses) ? null :
            StringUtils.join(EmailAddressUtils.addressesToStrings(addresses, true), ", ");
    }
}
