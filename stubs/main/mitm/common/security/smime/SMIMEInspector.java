// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import mitm.common.security.cms.CMSContentType;
import mitm.common.security.cms.RecipientInfo;

import org.bouncycastle.cms.SignerInformation;

/**
 * What one S/MIME layer holds. The signer and certificate members are for signed layers, the
 * encryption members for encrypted layers; they are empty (or null) for the other kinds.
 */
public interface SMIMEInspector
{
    CMSContentType getContentType();

    /**
     * The signers, each of which can verify its signature over the signed content.
     */
    Collection<SignerInformation> getSigners();

    /**
     * The certificates carried in the signed data.
     */
    List<X509Certificate> getCertificates();

    String getEncryptionAlgorithmOID();

    Collection<RecipientInfo> getRecipients();
}
