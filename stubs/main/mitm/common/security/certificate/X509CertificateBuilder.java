// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Builds an X.509 v3 certificate from the fields set on it. Subject, issuer, serial number,
 * validity, public key and signature algorithm are required.
 */
public interface X509CertificateBuilder
{
    void setSubject(X500Principal subject);

    void setIssuer(X500Principal issuer);

    void setSerialNumber(BigInteger serialNumber);

    void setNotBefore(Date notBefore);

    void setNotAfter(Date notAfter);

    void setPublicKey(PublicKey publicKey);

    /**
     * The JCA name of the signature algorithm, for example "SHA256WithRSAEncryption".
     */
    void setSignatureAlgorithm(String signatureAlgorithm);

    /**
     * Sets the subject alternative names; null for none.
     */
    void setAltNames(GeneralNames altNames, boolean critical);

    /**
     * Adds the basic constraints extension with the CA flag.
     */
    void setIsCA(boolean ca, boolean critical);

    /**
     * The path length constraint of a CA certificate; a negative value sets none.
     */
    void setPathLengthConstraint(int pathLength);

    /**
     * Signs the certificate with the issuer's private key. issuerCertificate is null for a
     * self-signed certificate; otherwise the authority key identifier is taken from it.
     */
    X509Certificate generateCertificate(PrivateKey issuerPrivateKey, X509Certificate issuerCertificate)
    throws CertificateBuilderException;
}
