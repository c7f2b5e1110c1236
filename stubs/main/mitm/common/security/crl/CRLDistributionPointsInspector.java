// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Reads the CRL distribution points extension.
 */
public class CRLDistributionPointsInspector
{
    /**
     * The URIs of the full names of all distribution points, empty if distPoint is null.
     */
    public static Set<String> getURIDistributionPointNames(CRLDistPoint distPoint)
    {
        Set<String> uris = new LinkedHashSet<>();

        if (distPoint == null) {
            return uris;
        }

        for (DistributionPoint point : distPoint.getDistributionPoints())
        {
            DistributionPointName name = point.getDistributionPoint();

            if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }

            for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames())
            {
                if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    uris.add(((ASN1String) generalName.getName()).getString());
                }
            }
        }

        return uris;
    }
}
