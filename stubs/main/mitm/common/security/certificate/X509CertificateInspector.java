// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.crypto.digests.SHA1Digest;

import mitm.common.security.digest.Digest;
import mitm.common.security.digest.Digests;
import mitm.common.util.BigIntegerUtils;
import mitm.common.util.Check;
import mitm.common.util.HexUtils;

/**
 * Reads the fields and extensions of an X.509 certificate in the forms the stores and screens use.
 * The thumbprint is the upper case hex SHA-256 of the DER encoding (64 characters), the form the
 * trust list expects.
 */
public class X509CertificateInspector
{
    /**
     * The digest of getThumbprint().
     */
    public static final Digest THUMBPRINT_DIGEST = Digest.SHA256;

    private static final String[] KEY_USAGE_NAMES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
            "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    private static final Map<String, String> EXTENDED_KEY_USAGE_NAMES = new HashMap<>();

    static {
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.anyExtendedKeyUsage.getId(), "anyExtendedKeyUsage");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_serverAuth.getId(), "serverAuth");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_clientAuth.getId(), "clientAuth");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_codeSigning.getId(), "codeSigning");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_emailProtection.getId(), "emailProtection");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_timeStamping.getId(), "timeStamping");
        EXTENDED_KEY_USAGE_NAMES.put(KeyPurposeId.id_kp_OCSPSigning.getId(), "OCSPSigning");
    }

    private final X509Certificate certificate;

    /*
     * The certificate decoded by BouncyCastle, for the extensions and the subject attributes.
     */
    private final X509CertificateHolder holder;

    public X509CertificateInspector(X509Certificate certificate)
    throws CertificateParsingException, IOException
    {
        Check.notNull(certificate, "certificate");

        this.certificate = certificate;

        try {
            this.holder = new X509CertificateHolder(certificate.getEncoded());
        }
        catch (CertificateEncodingException e) {
            throw new CertificateParsingException(e);
        }
    }

    public String getSubjectFriendly() {
        return X500PrincipalInspector.getFriendly(certificate.getSubjectX500Principal());
    }

    public String getSubjectCanonical() {
        return X500PrincipalInspector.getCanonical(certificate.getSubjectX500Principal());
    }

    public String getIssuerFriendly() {
        return X500PrincipalInspector.getFriendly(certificate.getIssuerX500Principal());
    }

    public String getIssuerCanonical() {
        return X500PrincipalInspector.getCanonical(certificate.getIssuerX500Principal());
    }

    /**
     * Upper case hex of the serial number.
     */
    public String getSerialNumberHex() {
        return BigIntegerUtils.hexEncode(certificate.getSerialNumber());
    }

    /**
     * The email addresses of the certificate: the rfc822Name alternative names followed by the
     * emailAddress attributes of the subject, without duplicates.
     */
    public List<String> getEmail()
    {
        Set<String> emails = new LinkedHashSet<>();

        GeneralNames altNames = GeneralNames.fromExtensions(holder.getExtensions(), Extension.subjectAlternativeName);

        if (altNames != null)
        {
            for (GeneralName name : altNames.getNames())
            {
                if (name.getTagNo() == GeneralName.rfc822Name) {
                    emails.add(X500PrincipalInspector.valueToString(name.getName()));
                }
            }
        }

        emails.addAll(X500PrincipalInspector.getValues(holder.getSubject(), BCStyle.EmailAddress));

        return new ArrayList<>(emails);
    }

    /**
     * The names of the key usages that are set, empty if the certificate has no key usage.
     */
    public List<String> getKeyUsage()
    {
        List<String> usages = new ArrayList<>();

        boolean[] keyUsage = certificate.getKeyUsage();

        if (keyUsage != null)
        {
            for (int i = 0; i < keyUsage.length && i < KEY_USAGE_NAMES.length; i++)
            {
                if (keyUsage[i]) {
                    usages.add(KEY_USAGE_NAMES[i]);
                }
            }
        }

        return usages;
    }

    /**
     * The names (the OID for unknown ones) of the extended key usages, empty if there are none.
     */
    public List<String> getExtendedKeyUsage()
    throws CertificateParsingException
    {
        List<String> usages = new ArrayList<>();

        List<String> oids = certificate.getExtendedKeyUsage();

        if (oids != null)
        {
            for (String oid : oids) {
                usages.add(EXTENDED_KEY_USAGE_NAMES.getOrDefault(oid, oid));
            }
        }

        return usages;
    }

    public boolean isCA()
    throws IOException
    {
        ASN1Primitive value = getExtension(certificate, Extension.basicConstraints);

        return value != null && BasicConstraints.getInstance(value).isCA();
    }

    /**
     * The CRL distribution points extension, null if the certificate has none.
     */
    public CRLDistPoint getCRLDistibutionPoints()
    throws IOException
    {
        ASN1Primitive value = getExtension(certificate, Extension.cRLDistributionPoints);

        return value != null ? CRLDistPoint.getInstance(value) : null;
    }

    /**
     * Upper case hex of the subject key identifier, null if the certificate has none.
     */
    public String getSubjectKeyIdentifierHex()
    throws IOException
    {
        return HexUtils.hexEncode(getSubjectKeyIdentifier(certificate));
    }

    /**
     * The key identifier Outlook 2010 uses for a certificate without a subject key identifier: the
     * SHA-1 of the DER encoded SubjectPublicKeyInfo.
     */
    public byte[] calculateSubjectKeyIdentifierMicrosoft()
    throws IOException
    {
        byte[] publicKeyInfo = certificate.getPublicKey().getEncoded();

        if (publicKeyInfo == null) {
            throw new IOException("The public key has no encoding.");
        }

        SHA1Digest digest = new SHA1Digest();

        byte[] hash = new byte[digest.getDigestSize()];

        digest.update(publicKeyInfo, 0, publicKeyInfo.length);
        digest.doFinal(hash, 0);

        return hash;
    }

    public String getThumbprint()
    throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException
    {
        return getThumbprint(THUMBPRINT_DIGEST);
    }

    /**
     * Upper case hex of the digest of the DER encoding.
     */
    public String getThumbprint(Digest digest)
    throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException
    {
        return HexUtils.hexEncode(Digests.digest(certificate.getEncoded(), digest));
    }

    public static String getThumbprint(X509Certificate certificate)
    throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException
    {
        return HexUtils.hexEncode(Digests.digest(certificate.getEncoded(), THUMBPRINT_DIGEST));
    }

    public static String getSubjectFriendly(X509Certificate certificate) {
        return X500PrincipalInspector.getFriendly(certificate.getSubjectX500Principal());
    }

    /**
     * The key identifier of the subject key identifier extension, null if there is none.
     */
    public static byte[] getSubjectKeyIdentifier(X509Certificate certificate)
    throws IOException
    {
        ASN1Primitive value = getExtension(certificate, Extension.subjectKeyIdentifier);

        return value != null ? ASN1OctetString.getInstance(value).getOctets() : null;
    }

    /**
     * True if the certificate is past its notAfter date.
     */
    public static boolean isExpired(X509Certificate certificate) {
        return new Date().after(certificate.getNotAfter());
    }

    /*
     * The decoded value of the extension, null if the certificate does not have it.
     */
    private static ASN1Primitive getExtension(X509Certificate certificate, ASN1ObjectIdentifier oid)
    throws IOException
    {
        byte[] value = certificate.getExtensionValue(oid.getId());

        return value != null ? JcaX509ExtensionUtils.parseExtensionValue(value) : null;
    }
}
