/*
 * Builds a new RSA key pair and a self-signed X.509 certificate for it. Settings go in through the
 * setters first, and generateKeyAndCertificate then uses them. The common name and email form the
 * subject, which is also the issuer; the email is also added as an RFC 822 alternative name, and
 * the certificate is signed with the new private key. Defaults are a 2048-bit key,
 * SHA256WithRSAEncryption and five years.
 */
package com.calvoria.android.application.other;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import mitm.common.security.KeyAndCertificate;
import mitm.common.security.KeyAndCertificateImpl;
import mitm.common.security.SecurityFactory;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certificate.AltNamesBuilder;
import mitm.common.security.certificate.CertificateBuilderException;
import mitm.common.security.certificate.SerialNumberGenerator;
import mitm.common.security.certificate.X500PrincipalBuilder;
import mitm.common.security.certificate.X509CertificateBuilder;
import mitm.common.util.Check;

import org.apache.commons.lang.time.DateUtils;
import org.bouncycastle.asn1.x509.GeneralNames;

public class SelfSignedCertificateBuilder 
{
    private int keySize = 2048;
    private String commonName;
    private String email;
    private String signatureAlgorithm = "SHA256WithRSAEncryption";
    /**
     * 365 × 5 = 1825 days; leap days are not added.
     */
    private int daysValid = 365 * 5;
    private final SerialNumberGenerator serialNumberGenerator; 
    private final SecurityFactory securityFactory;

    public SelfSignedCertificateBuilder(SerialNumberGenerator serialNumberGenerator)
    {
        Check.notNull(serialNumberGenerator, "serialNumberGenerator");
        
        this.serialNumberGenerator = serialNumberGenerator;
        // Fetched once here and used for both the key pair generator and the certificate builder.
        this.securityFactory = SecurityFactoryFactory.getSecurityFactory();
    }

    public String getCommonName() 
    {
        return commonName;
    }

    public void setCommonName(String commonName) 
    {
        this.commonName = commonName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) 
    {
        this.email = email;
    }

    public int getKeySize() 
    {
        return keySize;
    }

    public void setKeySize(int keySize) 
    {
        this.keySize = keySize;
    }

    public String getSignatureAlgorithm() 
    {
        return signatureAlgorithm;
    }
    
    public void setSignatureAlgorithm(String signatureAlgorithm) 
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }
    
    public int getDaysValid()
    {
        return daysValid;
    }

    public void setDaysValid(int daysValid)
    {
        this.daysValid = daysValid;
    }

    /**
     * Each call makes a new key pair and serial number, so repeated calls give different
     * certificates.
     */
    public KeyAndCertificate generateKeyAndCertificate() 
    throws CertificateBuilderException 
    {
        try {
            KeyPairGenerator keyPairGenerator = securityFactory.createKeyPairGenerator("RSA");

            // keySize goes to the RSA generator as given and is the modulus length in bits.
            keyPairGenerator.initialize(keySize);

            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            X500PrincipalBuilder principalBuilder = new X500PrincipalBuilder();

            principalBuilder.setCommonName(commonName);
            principalBuilder.setEmail(email);

            AltNamesBuilder altNamesBuilder = new AltNamesBuilder();

            altNamesBuilder.setRFC822Names(email);

            X500Principal subject = principalBuilder.buildPrincipal();
            GeneralNames altNames = altNamesBuilder.buildAltNames();
            BigInteger serialNumber = serialNumberGenerator.generate();

            Date now = new Date();

            X509CertificateBuilder certificateBuilder = securityFactory.createX509CertificateBuilder();

            certificateBuilder.setSubject(subject);
            certificateBuilder.setIssuer(subject);
            certificateBuilder.setAltNames(altNames, true);
            // Marked as a CA with a path length constraint of 0, so no further CA certificate may
            // sit below it in a chain.
            certificateBuilder.setIsCA(true, false);
            certificateBuilder.setPathLengthConstraint(0);
            // The start is set one day back, so a verifier whose clock lags by up to a day still
            // accepts it. With now on day D, the default certificate runs from D−1 to D+1825.
            certificateBuilder.setNotBefore(DateUtils.addDays(now, -1));
            certificateBuilder.setNotAfter(DateUtils.addDays(now, daysValid));
            certificateBuilder.setPublicKey(keyPair.getPublic());
            certificateBuilder.setSerialNumber(serialNumber);
            certificateBuilder.setSignatureAlgorithm(signatureAlgorithm);

            // Signed by the key whose public half it carries, matching the issuer being the
            // subject.
            X509Certificate certificate = certificateBuilder.generateCertificate(keyPair.getPrivate(), null);

            return new KeyAndCertificateImpl(keyPair.getPrivate(), certificate);
        } 
        catch (NoSuchAlgorithmException ex) {
            throw new CertificateBuilderException(ex);
        }
        catch (NoSuchProviderException ex) {
            throw new CertificateBuilderException(ex);
        }
        catch (IOException ex) {
            throw new CertificateBuilderException(ex);
        }
    }
}
