// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidator;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.smime.SMIMEInspector;
import mitm.common.util.Check;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the signatures of a signed layer: it looks up each signer's certificate (in the message,
 * else in the certificate store), verifies the signature with it and checks that the certificate
 * is trusted and not revoked. Everything is checked when the inspector is made; layers that are
 * not signed have nothing to check.
 */
public class SMIMELayerInspector
{
    private final static Logger logger = LoggerFactory.getLogger(SMIMELayerInspector.class);

    private final List<X509Certificate> signingCertificates = new ArrayList<X509Certificate>();
    private final Set<String> signersEmail = new LinkedHashSet<String>();
    private final StrBuilder failureMessage = new StrBuilder();

    private boolean valid = true;
    private boolean error;

    public SMIMELayerInspector(SMIMELayerInfo layerInfo, KeyAndCertStore keyAndCertStore,
            PKITrustCheckCertificateValidatorFactory validatorFactory)
    {
        Check.notNull(layerInfo, "layerInfo");
        Check.notNull(keyAndCertStore, "keyAndCertStore");
        Check.notNull(validatorFactory, "validatorFactory");

        if (!layerInfo.isSigned()) {
            return;
        }

        SMIMEInspector inspector = layerInfo.getSMIMEInspector();

        if (inspector.getSigners().isEmpty()) {
            fail("The message has no signer.", true);
        }

        for (SignerInformation signer : inspector.getSigners())
        {
            try {
                inspectSigner(signer, inspector.getCertificates(), keyAndCertStore, validatorFactory);
            }
            catch (CMSSignerDigestMismatchException e) {
                fail("The signature is not valid: the content was changed.", true);
            }
            catch (Exception e)
            {
                logger.error("Error checking the signature.", e);

                fail("The signature cannot be checked: " + e.getMessage(), true);
            }
        }
    }

    private void inspectSigner(SignerInformation signer, Collection<X509Certificate> messageCertificates,
            KeyAndCertStore keyAndCertStore, PKITrustCheckCertificateValidatorFactory validatorFactory)
    throws Exception
    {
        X509CertSelector selector = new JcaX509CertSelectorConverter().getCertSelector(signer.getSID());

        X509Certificate certificate = null;

        for (X509Certificate messageCertificate : messageCertificates)
        {
            if (selector.match(messageCertificate)) {
                certificate = messageCertificate;
                break;
            }
        }

        if (certificate == null)
        {
            Collection<X509Certificate> stored = keyAndCertStore.getCertificates(selector);

            certificate = stored.isEmpty() ? null : stored.iterator().next();
        }

        if (certificate == null)
        {
            fail("The signing certificate was not found.", true);

            return;
        }

        signingCertificates.add(certificate);
        signersEmail.addAll(new X509CertificateInspector(certificate).getEmail());

        if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(
                SecurityFactoryFactory.getSecurityFactory().getNonSensitiveProvider()).build(certificate)))
        {
            fail("The signature is not valid.", true);

            return;
        }

        PKITrustCheckCertificateValidator validator = validatorFactory.createValidator(null);

        // The validator says why: untrusted, revoked, expired or black listed
        if (!validator.isValid(certificate)) {
            fail(StringUtils.defaultIfEmpty(validator.getFailureMessage(), "The signing certificate is not trusted."), false);
        }
    }

    private void fail(String message, boolean isError)
    {
        valid = false;
        error = error || isError;

        failureMessage.appendSeparator("; ").append(message);
    }

    /**
     * True if every signature is correct and made with a trusted certificate. Always true for a
     * layer that is not signed.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * True if a signature is broken or could not be checked (an untrusted certificate alone is
     * not an error).
     */
    public boolean isError() {
        return error;
    }

    /**
     * Why the layer is not valid, null if it is.
     */
    public String getFailureMessage() {
        return StringUtils.trimToNull(failureMessage.toString());
    }

    public Set<String> getSignersEmail() {
        return signersEmail;
    }

    public List<X509Certificate> getSigningCertificates() {
        return signingCertificates;
    }
}
