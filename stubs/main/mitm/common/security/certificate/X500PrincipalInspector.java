// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import mitm.common.util.Check;

/**
 * Reads the parts of an X.500 name and gives it in canonical form (for lookups) and in a form for
 * display.
 */
public class X500PrincipalInspector
{
    private final X500Principal principal;

    public X500PrincipalInspector(X500Principal principal)
    {
        Check.notNull(principal, "principal");

        this.principal = principal;
    }

    /**
     * The values of the CN attributes, in the order of the name.
     */
    public List<String> getCommonName()
    throws IOException
    {
        return getValues(X500Name.getInstance(ASN1Primitive.fromByteArray(principal.getEncoded())), BCStyle.CN);
    }

    /**
     * The values of the attributes of the given type, in the order of the name.
     */
    static List<String> getValues(X500Name name, ASN1ObjectIdentifier type)
    {
        List<String> values = new ArrayList<>();

        for (RDN rdn : name.getRDNs())
        {
            for (AttributeTypeAndValue typeAndValue : rdn.getTypesAndValues())
            {
                if (type.equals(typeAndValue.getType())) {
                    values.add(valueToString(typeAndValue.getValue()));
                }
            }
        }

        return values;
    }

    /**
     * The text of a string value (unescaped), other values as in RFC 4514.
     */
    static String valueToString(ASN1Encodable value)
    {
        return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
    }

    /**
     * The RFC 2253 canonical form (lower case, normalized spaces), null if principal is null.
     */
    public static String getCanonical(X500Principal principal)
    {
        return principal != null ? principal.getName(X500Principal.CANONICAL) : null;
    }

    /**
     * The name with short attribute names (CN, O, E, ...), null if principal is null.
     */
    public static String getFriendly(X500Principal principal)
    {
        return principal != null ? X500Name.getInstance(BCStyle.INSTANCE, principal.getEncoded()).toString() : null;
    }
}
