// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Builds the subject alternative names of a certificate.
 */
public class AltNamesBuilder
{
    private final List<GeneralName> names = new ArrayList<>();

    /**
     * Adds the email addresses as rfc822Name. Blank addresses are skipped.
     */
    public void setRFC822Names(String... emails)
    {
        if (emails == null) {
            return;
        }

        for (String email : emails)
        {
            if (StringUtils.isNotBlank(email)) {
                names.add(new GeneralName(GeneralName.rfc822Name, email.trim()));
            }
        }
    }

    /**
     * Returns the names added so far, null if there are none.
     */
    public GeneralNames buildAltNames()
    {
        if (names.isEmpty()) {
            return null;
        }

        return new GeneralNames(names.toArray(new GeneralName[0]));
    }
}
