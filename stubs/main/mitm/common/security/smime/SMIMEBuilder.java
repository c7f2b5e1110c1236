// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Builds an S/MIME message from a message, layer by layer: each sign or encrypt wraps what the
 * calls before it made. Signers and certificates are used by the next sign, recipients by the next
 * encrypt.
 */
public interface SMIMEBuilder
{
    void addSigner(PrivateKey privateKey, X509Certificate signer, SMIMESigningAlgorithm algorithm)
    throws OperatorCreationException, CertificateEncodingException;

    /**
     * Certificates that are sent with the signature (normally the signer's chain).
     */
    void addCertificates(Collection<X509Certificate> certificates);

    void addRecipient(X509Certificate certificate, SMIMERecipientMode mode)
    throws CertificateEncodingException, IOException;

    void sign(SMIMESignMode mode)
    throws CMSException, CertificateEncodingException, MessagingException, IOException;

    void encrypt(SMIMEEncryptionAlgorithm algorithm)
    throws CMSException, MessagingException, IOException;

    /**
     * The message with the headers of the source message and the content built so far.
     */
    MimeMessage buildMessage()
    throws MessagingException, IOException;
}
