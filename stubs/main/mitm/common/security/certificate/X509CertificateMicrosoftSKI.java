// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.util.Check;

/**
 * An X509Certificate that is the given certificate, except that a certificate without a subject
 * key identifier extension reports the identifier that Outlook 2010 calculates for it (see
 * X509CertificateInspector.calculateSubjectKeyIdentifierMicrosoft). So an X509CertSelector with a
 * subject key identifier also finds the certificates that Outlook 2010 names that way.
 */
public class X509CertificateMicrosoftSKI extends X509Certificate
{
    private static final long serialVersionUID = 1L;

    private final static Logger logger = LoggerFactory.getLogger(X509CertificateMicrosoftSKI.class);

    private final X509Certificate delegate;

    public X509CertificateMicrosoftSKI(X509Certificate delegate)
    {
        Check.notNull(delegate, "delegate");

        this.delegate = delegate;
    }

    @Override
    public byte[] getExtensionValue(String oid)
    {
        byte[] value = delegate.getExtensionValue(oid);

        if (value == null && Extension.subjectKeyIdentifier.getId().equals(oid))
        {
            try {
                // The extension value is an OCTET STRING holding the DER encoded KeyIdentifier,
                // itself an OCTET STRING.
                byte[] keyIdentifier = new DEROctetString(new X509CertificateInspector(delegate).
                        calculateSubjectKeyIdentifierMicrosoft()).getEncoded();

                value = new DEROctetString(keyIdentifier).getEncoded();
            }
            catch (CertificateParsingException | IOException e) {
                logger.warn("The Microsoft subject key identifier cannot be calculated.", e);
            }
        }

        return value;
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return delegate.hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return delegate.getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return delegate.getNonCriticalExtensionOIDs();
    }

    @Override
    public void checkValidity()
    throws CertificateExpiredException, CertificateNotYetValidException
    {
        delegate.checkValidity();
    }

    @Override
    public void checkValidity(Date date)
    throws CertificateExpiredException, CertificateNotYetValidException
    {
        delegate.checkValidity(date);
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public BigInteger getSerialNumber() {
        return delegate.getSerialNumber();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Principal getIssuerDN() {
        return delegate.getIssuerDN();
    }

    @Override
    public X500Principal getIssuerX500Principal() {
        return delegate.getIssuerX500Principal();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Principal getSubjectDN() {
        return delegate.getSubjectDN();
    }

    @Override
    public X500Principal getSubjectX500Principal() {
        return delegate.getSubjectX500Principal();
    }

    @Override
    public Date getNotBefore() {
        return delegate.getNotBefore();
    }

    @Override
    public Date getNotAfter() {
        return delegate.getNotAfter();
    }

    @Override
    public byte[] getTBSCertificate()
    throws CertificateEncodingException
    {
        return delegate.getTBSCertificate();
    }

    @Override
    public byte[] getSignature() {
        return delegate.getSignature();
    }

    @Override
    public String getSigAlgName() {
        return delegate.getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return delegate.getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return delegate.getSigAlgParams();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        return delegate.getIssuerUniqueID();
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return delegate.getSubjectUniqueID();
    }

    @Override
    public boolean[] getKeyUsage() {
        return delegate.getKeyUsage();
    }

    @Override
    public List<String> getExtendedKeyUsage()
    throws CertificateParsingException
    {
        return delegate.getExtendedKeyUsage();
    }

    @Override
    public int getBasicConstraints() {
        return delegate.getBasicConstraints();
    }

    @Override
    public Collection<List<?>> getSubjectAlternativeNames()
    throws CertificateParsingException
    {
        return delegate.getSubjectAlternativeNames();
    }

    @Override
    public Collection<List<?>> getIssuerAlternativeNames()
    throws CertificateParsingException
    {
        return delegate.getIssuerAlternativeNames();
    }

    @Override
    public byte[] getEncoded()
    throws CertificateEncodingException
    {
        return delegate.getEncoded();
    }

    @Override
    public void verify(PublicKey key)
    throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
            SignatureException
    {
        delegate.verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider)
    throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
            SignatureException
    {
        delegate.verify(key, sigProvider);
    }

    @Override
    public void verify(PublicKey key, Provider sigProvider)
    throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        delegate.verify(key, sigProvider);
    }

    @Override
    public PublicKey getPublicKey() {
        return delegate.getPublicKey();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
