// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Builds an X.500 name from its parts. Parts that are not set (or blank) are left out.
 */
public class X500PrincipalBuilder
{
    private String commonName;
    private String email;

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public X500Principal buildPrincipal()
    throws IOException
    {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);

        if (StringUtils.isNotBlank(commonName)) {
            builder.addRDN(BCStyle.CN, commonName.trim());
        }

        if (StringUtils.isNotBlank(email)) {
            builder.addRDN(BCStyle.EmailAddress, email.trim());
        }

        return new X500Principal(builder.build().getEncoded());
    }
}
