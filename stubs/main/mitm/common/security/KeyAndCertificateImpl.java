// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCertificateImpl implements KeyAndCertificate
{
    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    /**
     * privateKey may be null (a certificate without key).
     */
    public KeyAndCertificateImpl(PrivateKey privateKey, X509Certificate certificate)
    {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public X509Certificate getCertificate() {
        return certificate;
    }
}
