// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import mitm.common.security.certificate.X509CertificateBuilder;
import mitm.common.security.certificate.impl.StandardX509CertificateBuilder;
import mitm.common.util.Check;

/**
 * SecurityFactory over two named JCE providers, one for work with private keys and one for the rest.
 */
public class DefaultSecurityFactory implements SecurityFactory
{
    private final String sensitiveProvider;
    private final String nonSensitiveProvider;

    public DefaultSecurityFactory(String sensitiveProvider, String nonSensitiveProvider)
    {
        Check.notNull(sensitiveProvider, "sensitiveProvider");
        Check.notNull(nonSensitiveProvider, "nonSensitiveProvider");

        this.sensitiveProvider = sensitiveProvider;
        this.nonSensitiveProvider = nonSensitiveProvider;
    }

    @Override
    public String getNonSensitiveProvider() {
        return nonSensitiveProvider;
    }

    @Override
    public String getSensitiveProvider() {
        return sensitiveProvider;
    }

    @Override
    public CertificateFactory createCertificateFactory(String type)
    throws CertificateException, NoSuchProviderException
    {
        return CertificateFactory.getInstance(type, nonSensitiveProvider);
    }

    @Override
    public KeyStore createKeyStore(String type)
    throws KeyStoreException, NoSuchProviderException
    {
        return KeyStore.getInstance(type, sensitiveProvider);
    }

    @Override
    public KeyPairGenerator createKeyPairGenerator(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return KeyPairGenerator.getInstance(algorithm, sensitiveProvider);
    }

    @Override
    public MessageDigest createMessageDigest(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return MessageDigest.getInstance(algorithm, nonSensitiveProvider);
    }

    @Override
    public SecureRandom createSecureRandom()
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // The provider's default generator, seeded by the provider from the system's entropy.
        return SecureRandom.getInstance("DEFAULT", sensitiveProvider);
    }

    @Override
    public SecretKeyFactory createSecretKeyFactory(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        return SecretKeyFactory.getInstance(algorithm, sensitiveProvider);
    }

    @Override
    public Cipher createCipher(String transformation)
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        return Cipher.getInstance(transformation, sensitiveProvider);
    }

    @Override
    public X509CertificateBuilder createX509CertificateBuilder() {
        return new StandardX509CertificateBuilder(this);
    }
}
