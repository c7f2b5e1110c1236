// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.provider;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import mitm.common.security.SecurityFactoryFactory;

/**
 * The "X.509" CertificateFactory SPI of the app's own provider. It hands the work to the X.509
 * CertificateFactory of the SecurityFactory's provider (BouncyCastle).
 */
public class X509CertificateFactory extends CertificateFactorySpi
{
    private final CertificateFactory delegate;

    public X509CertificateFactory()
    throws CertificateException
    {
        try {
            delegate = SecurityFactoryFactory.getSecurityFactory().createCertificateFactory("X.509");
        }
        catch (NoSuchProviderException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public Certificate engineGenerateCertificate(InputStream input)
    throws CertificateException
    {
        return delegate.generateCertificate(input);
    }

    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream input)
    throws CertificateException
    {
        return delegate.generateCertificates(input);
    }

    @Override
    public CRL engineGenerateCRL(InputStream input)
    throws CRLException
    {
        return delegate.generateCRL(input);
    }

    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream input)
    throws CRLException
    {
        return delegate.generateCRLs(input);
    }

    @Override
    public CertPath engineGenerateCertPath(InputStream input)
    throws CertificateException
    {
        return delegate.generateCertPath(input);
    }

    @Override
    public CertPath engineGenerateCertPath(InputStream input, String encoding)
    throws CertificateException
    {
        return delegate.generateCertPath(input, encoding);
    }

    @Override
    public CertPath engineGenerateCertPath(List<? extends Certificate> certificates)
    throws CertificateException
    {
        return delegate.generateCertPath(certificates);
    }

    @Override
    public Iterator<String> engineGetCertPathEncodings() {
        return delegate.getCertPathEncodings();
    }
}
