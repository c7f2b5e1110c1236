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

/**
 * Creates the JCE objects of the providers that the library uses, so that all code asks the same
 * providers.
 */
public interface SecurityFactory
{
    /**
     * The provider for work without private keys (certificates, digests, ...).
     */
    String getNonSensitiveProvider();

    /**
     * The provider for work with private or secret keys.
     */
    String getSensitiveProvider();

    CertificateFactory createCertificateFactory(String type)
    throws CertificateException, NoSuchProviderException;

    KeyStore createKeyStore(String type)
    throws KeyStoreException, NoSuchProviderException;

    KeyPairGenerator createKeyPairGenerator(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException;

    MessageDigest createMessageDigest(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException;

    SecureRandom createSecureRandom()
    throws NoSuchAlgorithmException, NoSuchProviderException;

    SecretKeyFactory createSecretKeyFactory(String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException;

    Cipher createCipher(String transformation)
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException;

    X509CertificateBuilder createX509CertificateBuilder();
}
