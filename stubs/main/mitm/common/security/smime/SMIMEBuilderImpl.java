// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailSession;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.util.Check;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * SMIMEBuilder on BouncyCastle's CMS generators. The MIME entities are written as bytes (RFC 8551
 * layout) rather than through BouncyCastle's mail content handlers, which do not work with the
 * Android activation framework.
 */
public class SMIMEBuilderImpl implements SMIMEBuilder
{
    private final static String CRLF = "\r\n";

    /*
     * The source message, which gives the content of the first layer and the headers of the result
     */
    private final MimeMessage message;

    /*
     * The MIME entity (content headers, empty line, body) built so far, null as long as nothing
     * has been signed or encrypted
     */
    private byte[] entity;

    private final List<SignerInfoGenerator> signers = new ArrayList<SignerInfoGenerator>();
    private final Set<X509Certificate> certificates = new LinkedHashSet<X509Certificate>();
    private final List<JceKeyTransRecipientInfoGenerator> recipients = new ArrayList<JceKeyTransRecipientInfoGenerator>();

    public SMIMEBuilderImpl(MimeMessage message)
    {
        Check.notNull(message, "message");

        this.message = message;
    }

    @Override
    public void addSigner(PrivateKey privateKey, X509Certificate signer, SMIMESigningAlgorithm algorithm)
    throws OperatorCreationException, CertificateEncodingException
    {
        signers.add(new JcaSimpleSignerInfoGeneratorBuilder().build(algorithm.getName(), privateKey, signer));
    }

    @Override
    public void addCertificates(Collection<X509Certificate> certificates) {
        this.certificates.addAll(certificates);
    }

    @Override
    public void addRecipient(X509Certificate certificate, SMIMERecipientMode mode)
    throws CertificateEncodingException, IOException
    {
        byte[] subjectKeyIdentifier = mode != SMIMERecipientMode.ISSUER_SERIAL ?
                X509CertificateInspector.getSubjectKeyIdentifier(certificate) : null;

        if (subjectKeyIdentifier != null) {
            recipients.add(new JceKeyTransRecipientInfoGenerator(subjectKeyIdentifier, certificate.getPublicKey()));
        }

        if (subjectKeyIdentifier == null || mode == SMIMERecipientMode.BOTH) {
            recipients.add(new JceKeyTransRecipientInfoGenerator(certificate));
        }
    }

    @Override
    public void sign(SMIMESignMode mode)
    throws CMSException, CertificateEncodingException, MessagingException, IOException
    {
        byte[] content = getEntity();

        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

        StrBuilder micalg = new StrBuilder();

        for (SignerInfoGenerator signer : signers)
        {
            generator.addSignerInfoGenerator(signer);

            micalg.appendSeparator(',').append(StringUtils.defaultIfEmpty((String) SMIMESignedGenerator.STANDARD_MICALGS.get(
                    signer.getDigestAlgorithm().getAlgorithm()), "unknown"));
        }

        generator.addCertificates(new JcaCertStore(certificates));

        if (mode == SMIMESignMode.CLEAR)
        {
            byte[] signature = generator.generate(new CMSProcessableByteArray(content), false).getEncoded();

            String boundary = "----=_Part_" + UUID.randomUUID();

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            write(output, "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=\"" +
                    micalg + "\";" + CRLF + "\tboundary=\"" + boundary + "\"" + CRLF + CRLF +
                    "This is an S/MIME signed message" + CRLF + CRLF + "--" + boundary + CRLF);
            output.write(content);
            write(output, CRLF + "--" + boundary + CRLF);
            writeBase64Part(output, "application/pkcs7-signature; name=\"smime.p7s\"", "smime.p7s", signature);
            write(output, CRLF + "--" + boundary + "--" + CRLF);

            entity = output.toByteArray();
        }
        else {
            entity = createPKCS7Part("signed-data", generator.generate(new CMSProcessableByteArray(content), true).getEncoded());
        }

        signers.clear();
        certificates.clear();
    }

    @Override
    public void encrypt(SMIMEEncryptionAlgorithm algorithm)
    throws CMSException, MessagingException, IOException
    {
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();

        for (JceKeyTransRecipientInfoGenerator recipient : recipients) {
            generator.addRecipientInfoGenerator(recipient);
        }

        entity = createPKCS7Part("enveloped-data", generator.generate(new CMSProcessableByteArray(getEntity()),
                new JceCMSContentEncryptorBuilder(algorithm.getOID()).build()).getEncoded());

        recipients.clear();
    }

    @Override
    public MimeMessage buildMessage()
    throws MessagingException, IOException
    {
        if (entity == null) {
            return message;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Enumeration<?> lines = message.getNonMatchingHeaderLines(getContentHeaderNames(message.getAllHeaders()));

        while (lines.hasMoreElements()) {
            write(output, lines.nextElement() + CRLF);
        }

        output.write(entity);

        return new MimeMessage(MailSession.getDefaultSession(), new ByteArrayInputStream(output.toByteArray()));
    }

    /*
     * The entity to wrap next: the one built so far, or else the content of the message with its
     * content headers.
     */
    private byte[] getEntity()
    throws MessagingException, IOException
    {
        if (entity != null) {
            return entity;
        }

        ByteArrayOutputStream messageOutput = new ByteArrayOutputStream();

        message.writeTo(messageOutput);

        ByteArrayInputStream input = new ByteArrayInputStream(messageOutput.toByteArray());

        InternetHeaders headers = new InternetHeaders(input);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Enumeration<?> lines = headers.getMatchingHeaderLines(getContentHeaderNames(headers.getAllHeaders()));

        while (lines.hasMoreElements()) {
            write(output, lines.nextElement() + CRLF);
        }

        write(output, CRLF);

        IOUtils.copy(input, output);

        return output.toByteArray();
    }

    private String[] getContentHeaderNames(Enumeration<?> headers)
    {
        List<String> names = new ArrayList<String>();

        while (headers.hasMoreElements())
        {
            String name = ((Header) headers.nextElement()).getName();

            if (StringUtils.startsWithIgnoreCase(name, "content-")) {
                names.add(name);
            }
        }

        return names.toArray(new String[0]);
    }

    private byte[] createPKCS7Part(String smimeType, byte[] der)
    throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        writeBase64Part(output, "application/pkcs7-mime; smime-type=" + smimeType + "; name=\"smime.p7m\"", "smime.p7m", der);

        return output.toByteArray();
    }

    private void writeBase64Part(ByteArrayOutputStream output, String contentType, String filename, byte[] data)
    throws IOException
    {
        write(output, "Content-Type: " + contentType + CRLF + "Content-Transfer-Encoding: base64" + CRLF +
                "Content-Disposition: attachment; filename=\"" + filename + "\"" + CRLF + CRLF +
                Base64.getMimeEncoder().encodeToString(data) + CRLF);
    }

    private void write(ByteArrayOutputStream output, String text)
    throws IOException
    {
        output.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
