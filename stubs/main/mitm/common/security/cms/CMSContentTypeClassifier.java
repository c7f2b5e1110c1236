// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * Tells which kind of CMS structure a DER/BER stream holds, from the content type OID at the start
 * of its ContentInfo. Only the first bytes are read.
 */
public class CMSContentTypeClassifier
{
    /*
     * The largest length the parser accepts, so that random input cannot make it allocate much.
     */
    private final static int MAX_LENGTH = 64 * 1024 * 1024;

    /**
     * Returns UNKNOWN when the input is not a CMS ContentInfo of a type that S/MIME uses.
     */
    public static CMSContentType getContentType(InputStream input)
    throws IOException
    {
        ASN1ObjectIdentifier oid;

        try {
            ASN1Encodable object = new ASN1StreamParser(input, MAX_LENGTH).readObject();

            if (!(object instanceof ASN1SequenceParser)) {
                return CMSContentType.UNKNOWN;
            }

            ASN1Encodable first = ((ASN1SequenceParser) object).readObject();

            if (!(first instanceof ASN1ObjectIdentifier)) {
                return CMSContentType.UNKNOWN;
            }

            oid = (ASN1ObjectIdentifier) first;
        }
        catch (IOException | RuntimeException e) {
            // Not ASN.1 at all (for example a MIME message)
            return CMSContentType.UNKNOWN;
        }

        if (CMSObjectIdentifiers.signedData.equals(oid)) {
            return CMSContentType.SIGNEDDATA;
        }

        if (CMSObjectIdentifiers.envelopedData.equals(oid)) {
            return CMSContentType.ENVELOPEDDATA;
        }

        if (CMSObjectIdentifiers.compressedData.equals(oid)) {
            return CMSContentType.COMPRESSEDDATA;
        }

        return CMSContentType.UNKNOWN;
    }
}
