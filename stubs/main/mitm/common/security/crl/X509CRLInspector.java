// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import mitm.common.security.certificate.X500PrincipalInspector;
import mitm.common.security.digest.Digest;
import mitm.common.security.digest.Digests;
import mitm.common.util.Check;
import mitm.common.util.HexUtils;

/**
 * Reads the fields of an X.509 CRL. The thumbprint is the upper case hex SHA-256 of the DER
 * encoding.
 */
public class X509CRLInspector
{
    private final X509CRL crl;

    public X509CRLInspector(X509CRL crl)
    {
        Check.notNull(crl, "crl");

        this.crl = crl;
    }

    public String getIssuerCanonical() {
        return X500PrincipalInspector.getCanonical(crl.getIssuerX500Principal());
    }

    public String getIssuerFriendly() {
        return getIssuerFriendly(crl);
    }

    /**
     * The CRL number extension, null if the CRL has none.
     */
    public BigInteger getCRLNumber()
    throws IOException
    {
        byte[] value = crl.getExtensionValue(Extension.cRLNumber.getId());

        return value != null ? ASN1Integer.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value)).
                getValue() : null;
    }

    public String getThumbprint()
    throws CRLException, NoSuchAlgorithmException, NoSuchProviderException
    {
        return getThumbprint(crl.getEncoded());
    }

    /**
     * The thumbprint of a DER encoded CRL.
     */
    public static String getThumbprint(byte[] encodedCRL)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return HexUtils.hexEncode(Digests.digest(encodedCRL, Digest.SHA256));
    }

    public static String getIssuerFriendly(X509CRL crl) {
        return X500PrincipalInspector.getFriendly(crl.getIssuerX500Principal());
    }
}
