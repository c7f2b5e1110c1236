// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.impl;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import mitm.common.security.SecurityFactory;
import mitm.common.security.certificate.CertificateBuilderException;
import mitm.common.security.certificate.X509CertificateBuilder;
import mitm.common.util.Check;

/**
 * X509CertificateBuilder over BouncyCastle's X509v3CertificateBuilder. The certificate gets a
 * subject key identifier, and an authority key identifier when an issuer certificate is given.
 */
public class StandardX509CertificateBuilder implements X509CertificateBuilder
{
    private final SecurityFactory securityFactory;

    private X500Principal subject;
    private X500Principal issuer;
    private BigInteger serialNumber;
    private Date notBefore;
    private Date notAfter;
    private PublicKey publicKey;
    private String signatureAlgorithm;
    private GeneralNames altNames;
    private boolean altNamesCritical;
    private boolean ca;
    private boolean caCritical;
    private boolean basicConstraints;
    private int pathLength = -1;

    public StandardX509CertificateBuilder(SecurityFactory securityFactory)
    {
        Check.notNull(securityFactory, "securityFactory");

        this.securityFactory = securityFactory;
    }

    @Override
    public void setSubject(X500Principal subject) {
        this.subject = subject;
    }

    @Override
    public void setIssuer(X500Principal issuer) {
        this.issuer = issuer;
    }

    @Override
    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    @Override
    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    @Override
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    @Override
    public void setAltNames(GeneralNames altNames, boolean critical)
    {
        this.altNames = altNames;
        this.altNamesCritical = critical;
    }

    @Override
    public void setIsCA(boolean ca, boolean critical)
    {
        this.basicConstraints = true;
        this.ca = ca;
        this.caCritical = critical;
    }

    @Override
    public void setPathLengthConstraint(int pathLength) {
        this.pathLength = pathLength;
    }

    @Override
    public X509Certificate generateCertificate(PrivateKey issuerPrivateKey, X509Certificate issuerCertificate)
    throws CertificateBuilderException
    {
        Check.notNull(issuerPrivateKey, "issuerPrivateKey");
        Check.notNull(subject, "subject");
        Check.notNull(issuer, "issuer");
        Check.notNull(serialNumber, "serialNumber");
        Check.notNull(notBefore, "notBefore");
        Check.notNull(notAfter, "notAfter");
        Check.notNull(publicKey, "publicKey");
        Check.notNull(signatureAlgorithm, "signatureAlgorithm");

        try {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serialNumber, notBefore,
                    notAfter, subject, publicKey);

            JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();

            builder.addExtension(Extension.subjectKeyIdentifier, false,
                    extensionUtils.createSubjectKeyIdentifier(publicKey));

            if (issuerCertificate != null) {
                builder.addExtension(Extension.authorityKeyIdentifier, false,
                        extensionUtils.createAuthorityKeyIdentifier(issuerCertificate));
            }

            if (basicConstraints) {
                builder.addExtension(Extension.basicConstraints, caCritical, ca && pathLength >= 0 ?
                        new BasicConstraints(pathLength) : new BasicConstraints(ca));
            }

            if (altNames != null) {
                builder.addExtension(Extension.subjectAlternativeName, altNamesCritical, altNames);
            }

            return new JcaX509CertificateConverter().setProvider(securityFactory.getNonSensitiveProvider()).
                    getCertificate(builder.build(new JcaContentSignerBuilder(signatureAlgorithm).
                            setProvider(securityFactory.getSensitiveProvider()).build(issuerPrivateKey)));
        }
        catch (NoSuchAlgorithmException | CertIOException | OperatorCreationException | CertificateException e) {
            throw new CertificateBuilderException(e);
        }
    }
}
