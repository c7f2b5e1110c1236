// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;
import java.security.cert.X509CertSelector;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Reads the criteria of an X509CertSelector.
 */
public class X509CertSelectorInspector
{
    /**
     * The key identifier that the selector asks for, null if it sets none. The selector holds it
     * DER encoded as an OCTET STRING; this returns the contents.
     */
    public static byte[] getSubjectKeyIdentifier(X509CertSelector selector)
    throws IOException
    {
        byte[] encoded = selector.getSubjectKeyIdentifier();

        return encoded != null ? ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(encoded)).getOctets() : null;
    }
}
