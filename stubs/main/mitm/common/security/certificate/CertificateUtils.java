// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataGenerator;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.util.Check;

/**
 * Reads and writes certificates. Reading accepts DER, PEM (one or more certificates) and PKCS#7;
 * a single certificate is written as DER, a collection as a certs-only PKCS#7 (.p7b).
 */
public class CertificateUtils
{
    /**
     * Reads all certificates from the stream and returns the X.509 ones.
     */
    public static Collection<X509Certificate> readX509Certificates(InputStream input)
    throws CertificateException, NoSuchProviderException
    {
        Check.notNull(input, "input");

        return getX509Certificates(SecurityFactoryFactory.getSecurityFactory().createCertificateFactory("X.509").
                generateCertificates(input));
    }

    /**
     * Returns the X.509 certificates of the collection, in order.
     */
    public static List<X509Certificate> getX509Certificates(Collection<? extends Certificate> certificates)
    {
        List<X509Certificate> result = new ArrayList<>();

        if (certificates != null)
        {
            for (Certificate certificate : certificates)
            {
                if (certificate instanceof X509Certificate) {
                    result.add((X509Certificate) certificate);
                }
            }
        }

        return result;
    }

    /**
     * Writes the certificate DER encoded to the file.
     */
    public static void writeCertificate(X509Certificate certificate, File file)
    throws CertificateEncodingException, IOException
    {
        Check.notNull(certificate, "certificate");

        FileUtils.writeByteArrayToFile(file, certificate.getEncoded());
    }

    /**
     * Writes the certificates to the file as a certs-only PKCS#7.
     */
    public static void writeCertificates(Collection<? extends Certificate> certificates, File file)
    throws CertificateEncodingException, IOException
    {
        OutputStream output = FileUtils.openOutputStream(file);

        try {
            writeCertificates(certificates, output);
        }
        finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Writes the certificates to the stream as a certs-only PKCS#7 (a CMS SignedData without
     * content and signers). The stream is not closed.
     */
    public static void writeCertificates(Collection<? extends Certificate> certificates, OutputStream output)
    throws CertificateEncodingException, IOException
    {
        Check.notNull(certificates, "certificates");
        Check.notNull(output, "output");

        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

            generator.addCertificates(new JcaCertStore(certificates));

            output.write(generator.generate(new CMSAbsentContent()).getEncoded());
        }
        catch (CMSException e) {
            throw new CertificateEncodingException(e);
        }
    }
}
