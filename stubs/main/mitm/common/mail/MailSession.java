// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.util.Properties;

import javax.mail.Session;

/**
 * The JavaMail Session for messages that are built or parsed (not for sending).
 */
public class MailSession
{
    private static final Session DEFAULT_SESSION = Session.getInstance(new Properties());

    public static Session getDefaultSession() {
        return DEFAULT_SESSION;
    }
}
