// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects the certificates whose subject or one of whose email addresses contains the filter text
 * (ignoring case). A blank filter selects all. The criteria of X509CertSelector apply as well.
 */
public class FilterX509CertSelector extends X509CertSelector
{
    private final static Logger logger = LoggerFactory.getLogger(FilterX509CertSelector.class);

    private final String filter;

    public FilterX509CertSelector(String filter) {
        this.filter = StringUtils.trimToEmpty(filter);
    }

    @Override
    public boolean match(Certificate certificate)
    {
        if (!super.match(certificate)) {
            return false;
        }

        if (filter.isEmpty()) {
            return true;
        }

        X509Certificate x509Certificate = (X509Certificate) certificate;

        if (StringUtils.containsIgnoreCase(X509CertificateInspector.getSubjectFriendly(x509Certificate), filter)) {
            return true;
        }

        try {
            for (String email : new X509CertificateInspector(x509Certificate).getEmail())
            {
                if (StringUtils.containsIgnoreCase(email, filter)) {
                    return true;
                }
            }
        }
        catch (CertificateParsingException | IOException e) {
            logger.warn("Email addresses of the certificate cannot be read.", e);
        }

        return false;
    }
}
