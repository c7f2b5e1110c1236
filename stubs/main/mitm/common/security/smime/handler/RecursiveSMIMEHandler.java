// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mitm.common.mail.MailSession;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.PKISecurityServices;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.cms.CMSContentType;
import mitm.common.security.cms.CMSContentTypeClassifier;
import mitm.common.security.cms.CMSSignedDataAdapterImpl;
import mitm.common.security.cms.CMSSignedInspectorImpl;
import mitm.common.security.cms.RecipientInfo;
import mitm.common.security.cms.RecipientInfoImpl;
import mitm.common.security.smime.SMIMEInspector;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.mail.smime.util.CRLFOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unwraps the S/MIME layers of a message one after the other: it decrypts (with the keys of the
 * key store), removes signatures and decompresses, up to maxRecursion layers deep. Every layer is
 * reported to the listener, outer layer first. The certificates carried in signatures go to the
 * certificates event listener.
 *
 * The result keeps the headers of the outer message; the content headers come from the innermost
 * content, and so do the protected headers when the innermost content carries them.
 */
public class RecursiveSMIMEHandler implements SMIMEHandler
{
    private final static Logger logger = LoggerFactory.getLogger(RecursiveSMIMEHandler.class);

    /*
     * The header that lists the layers when addInfo is set
     */
    private final static String INFO_HEADER = "X-SMIME-Layers";

    private final PKISecurityServices securityServices;

    private boolean addInfo;
    private boolean decrypt = true;
    private boolean decompress = true;
    private boolean removeSignature = true;
    private boolean scanAttachments;
    private int maxRecursion = 32;
    private String[] protectedHeaders = new String[0];
    private CertificateCollectionEvent certificatesEventListener;

    /*
     * True while an encrypted layer for which there is no key is reported
     */
    private boolean decryptionKeyNotFound;

    /*
     * The layers unwrapped by handlePart, for the info header
     */
    private final StrBuilder layerNames = new StrBuilder();

    public RecursiveSMIMEHandler(PKISecurityServices securityServices)
    {
        Check.notNull(securityServices, "securityServices");

        this.securityServices = securityServices;
    }

    /**
     * Unwraps the message. Returns the unwrapped message, or null if the message has no layer that
     * could be unwrapped.
     */
    public MimeMessage handlePart(MimeMessage message, SMIMEHandlerEventListener listener)
    throws SMIMEHandlerException, MessagingException, IOException
    {
        Check.notNull(message, "message");

        layerNames.clear();

        MimeMessage result = null;

        byte[] content = unwrap(message, listener);

        if (content != null) {
            result = createMessage(message, content);
        }

        if (scanAttachments)
        {
            MimeMessage scanned = result != null ? result : message;

            if (unwrapAttachments(scanned, listener)) {
                result = scanned;
            }
        }

        return result;
    }

    /*
     * Returns the innermost content (a MIME entity) that could be reached, null if the part is not
     * S/MIME or could not be unwrapped at all.
     */
    private byte[] unwrap(Part part, SMIMEHandlerEventListener listener)
    throws SMIMEHandlerException, MessagingException, IOException
    {
        byte[] content = null;

        for (int depth = 0; depth < maxRecursion; depth++)
        {
            byte[] inner = handleLayer(part, listener);

            if (inner == null) {
                break;
            }

            content = inner;
            part = new MimeBodyPart(new ByteArrayInputStream(content));
        }

        return content;
    }

    /*
     * Replaces the S/MIME attachments of a multipart/mixed message by their unwrapped content.
     */
    private boolean unwrapAttachments(MimeMessage message, SMIMEHandlerEventListener listener)
    throws SMIMEHandlerException, MessagingException, IOException
    {
        if (!message.isMimeType("multipart/mixed")) {
            return false;
        }

        MimeMultipart multipart = (MimeMultipart) message.getContent();

        boolean changed = false;

        for (int i = 0; i < multipart.getCount(); i++)
        {
            byte[] content = unwrap(multipart.getBodyPart(i), listener);

            if (content != null)
            {
                multipart.removeBodyPart(i);
                multipart.addBodyPart(new MimeBodyPart(new ByteArrayInputStream(content)), i);

                changed = true;
            }
        }

        if (changed)
        {
            message.setContent(multipart);
            message.saveChanges();
        }

        return changed;
    }

    private CMSContentType getContentType(Part part)
    throws MessagingException, IOException
    {
        if (part.isMimeType("multipart/signed")) {
            return CMSContentType.SIGNEDDATA;
        }

        if (part.isMimeType("application/pkcs7-mime") || part.isMimeType("application/x-pkcs7-mime") ||
                (part.isMimeType("application/octet-stream") && StringUtils.endsWithIgnoreCase(part.getFileName(), ".p7m")))
        {
            InputStream input = part.getInputStream();

            try {
                return CMSContentTypeClassifier.getContentType(input);
            }
            finally {
                IOUtils.closeQuietly(input);
            }
        }

        return CMSContentType.UNKNOWN;
    }

    /*
     * Handles one layer and returns its content, null if the part is not S/MIME or its content
     * cannot (or must not) be had.
     */
    private byte[] handleLayer(Part part, SMIMEHandlerEventListener listener)
    throws SMIMEHandlerException, MessagingException, IOException
    {
        CMSContentType contentType = getContentType(part);

        decryptionKeyNotFound = false;

        try {
            switch (contentType)
            {
            case SIGNEDDATA     : return handleSigned(part, listener);
            case ENVELOPEDDATA  : return decrypt ? handleEnveloped(part, listener) : null;
            case COMPRESSEDDATA : return decompress ? handleCompressed(part, listener) : null;
            default             : return null;
            }
        }
        catch (CMSException | GeneralSecurityException | CloseableIteratorException e) {
            throw new SMIMEHandlerException("The " + contentType + " layer cannot be handled.", e);
        }
    }

    private byte[] handleSigned(Part part, SMIMEHandlerEventListener listener)
    throws MessagingException, IOException, CMSException, GeneralSecurityException
    {
        CMSSignedData signedData;
        byte[] content = null;

        if (part.isMimeType("multipart/signed"))
        {
            // Parsed from the data source: getContent would ask BouncyCastle's mail content
            // handler, which does not work with the Android activation framework.
            MimeMultipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            OutputStream canonical = new CRLFOutputStream(output);

            multipart.getBodyPart(0).writeTo(canonical);
            canonical.flush();

            content = output.toByteArray();

            InputStream signature = multipart.getBodyPart(1).getInputStream();

            try {
                signedData = new CMSSignedData(new CMSProcessableByteArray(content), signature);
            }
            finally {
                IOUtils.closeQuietly(signature);
            }
        }
        else {
            signedData = new CMSSignedData(readContent(part));

            if (signedData.getSignedContent() != null)
            {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                signedData.getSignedContent().write(output);

                content = output.toByteArray();
            }
        }

        String provider = SecurityFactoryFactory.getSecurityFactory().getNonSensitiveProvider();

        List<X509Certificate> certificates = new CMSSignedInspectorImpl(new CMSSignedDataAdapterImpl(signedData),
                provider, provider).getCertificates();

        if (certificatesEventListener != null && !certificates.isEmpty()) {
            certificatesEventListener.certificatesEvent(certificates);
        }

        fireEvent(listener, new Layer(CMSContentType.SIGNEDDATA, signedData.getSignerInfos().getSigners(),
                certificates, null, Collections.<RecipientInfo>emptyList()));

        return removeSignature ? content : null;
    }

    private byte[] handleEnveloped(Part part, SMIMEHandlerEventListener listener)
    throws MessagingException, IOException, CMSException, GeneralSecurityException, CloseableIteratorException
    {
        CMSEnvelopedData envelopedData = new CMSEnvelopedData(readContent(part));

        List<RecipientInfo> recipients = new ArrayList<RecipientInfo>();

        for (RecipientInformation recipient : envelopedData.getRecipientInfos().getRecipients()) {
            recipients.add(new RecipientInfoImpl(recipient));
        }

        byte[] content = decrypt(envelopedData);

        decryptionKeyNotFound = content == null;

        if (decryptionKeyNotFound) {
            logger.warn("No decryption key found for any of the recipients.");
        }

        fireEvent(listener, new Layer(CMSContentType.ENVELOPEDDATA, Collections.<SignerInformation>emptyList(),
                Collections.<X509Certificate>emptyList(), envelopedData.getEncryptionAlgOID(), recipients));

        return content;
    }

    /*
     * Decrypts with the key of the first recipient whose certificate and key are in the key store.
     * Returns null if there is no such recipient.
     */
    private byte[] decrypt(CMSEnvelopedData envelopedData)
    throws CMSException, GeneralSecurityException, CloseableIteratorException
    {
        KeyAndCertStore keyAndCertStore = securityServices.getKeyAndCertStore();

        JcaX509CertSelectorConverter selectorConverter = new JcaX509CertSelectorConverter();

        for (RecipientInformation recipient : envelopedData.getRecipientInfos().getRecipients())
        {
            if (!(recipient.getRID() instanceof KeyTransRecipientId)) {
                continue;
            }

            CloseableIterator<? extends X509CertStoreEntry> entries = keyAndCertStore.getCertStoreIterator(
                    selectorConverter.getCertSelector((KeyTransRecipientId) recipient.getRID()),
                    MissingKeyAlias.NOT_ALLOWED, null, null);

            try {
                while (entries.hasNext())
                {
                    KeyAndCertificate keyAndCertificate = keyAndCertStore.getKeyAndCertificate(entries.next());

                    if (keyAndCertificate != null && keyAndCertificate.getPrivateKey() != null)
                    {
                        JceKeyTransEnvelopedRecipient keyRecipient = new JceKeyTransEnvelopedRecipient(
                                keyAndCertificate.getPrivateKey());

                        keyRecipient.setProvider(SecurityFactoryFactory.getSecurityFactory().getSensitiveProvider());

                        return recipient.getContent(keyRecipient);
                    }
                }
            }
            finally {
                entries.close();
            }
        }

        return null;
    }

    private byte[] handleCompressed(Part part, SMIMEHandlerEventListener listener)
    throws MessagingException, IOException, CMSException
    {
        CMSCompressedData compressedData = new CMSCompressedData(readContent(part));

        fireEvent(listener, new Layer(CMSContentType.COMPRESSEDDATA, Collections.<SignerInformation>emptyList(),
                Collections.<X509Certificate>emptyList(), null, Collections.<RecipientInfo>emptyList()));

        return compressedData.getContent(new ZlibExpanderProvider());
    }

    private byte[] readContent(Part part)
    throws MessagingException, IOException
    {
        InputStream input = part.getInputStream();

        try {
            return IOUtils.toByteArray(input);
        }
        finally {
            IOUtils.closeQuietly(input);
        }
    }

    private void fireEvent(SMIMEHandlerEventListener listener, Layer layer)
    {
        layerNames.appendSeparator(", ").append(layer.getContentType());

        if (listener != null) {
            listener.onSMIMEHandlerEvent(this, layer);
        }
    }

    /*
     * Builds the message with the headers of the outer message and the given content (a MIME
     * entity, its headers first).
     */
    private MimeMessage createMessage(MimeMessage outer, byte[] content)
    throws MessagingException, IOException
    {
        ByteArrayInputStream contentInput = new ByteArrayInputStream(content);

        InternetHeaders contentHeaders = new InternetHeaders(contentInput);

        // The headers taken from the content: its content headers and the protected ones
        List<String> innerNames = new ArrayList<String>();

        for (Enumeration<?> e = contentHeaders.getAllHeaders(); e.hasMoreElements();)
        {
            String name = ((Header) e.nextElement()).getName();

            if (StringUtils.startsWithIgnoreCase(name, "content-") || isProtected(name)) {
                innerNames.add(name);
            }
        }

        List<String> outerExcluded = new ArrayList<String>(innerNames);

        for (Enumeration<?> e = outer.getAllHeaders(); e.hasMoreElements();)
        {
            String name = ((Header) e.nextElement()).getName();

            if (StringUtils.startsWithIgnoreCase(name, "content-")) {
                outerExcluded.add(name);
            }
        }

        outerExcluded.add(INFO_HEADER);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        writeLines(outer.getNonMatchingHeaderLines(outerExcluded.toArray(new String[0])), output);

        if (addInfo) {
            writeLines(Collections.enumeration(Collections.singleton(INFO_HEADER + ": " + layerNames)), output);
        }

        writeLines(contentHeaders.getMatchingHeaderLines(innerNames.toArray(new String[0])), output);

        output.write('\r');
        output.write('\n');

        IOUtils.copy(contentInput, output);

        return new MimeMessage(MailSession.getDefaultSession(), new ByteArrayInputStream(output.toByteArray()));
    }

    private void writeLines(Enumeration<?> lines, OutputStream output)
    throws IOException
    {
        while (lines.hasMoreElements()) {
            output.write((lines.nextElement() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isProtected(String name)
    {
        for (String protectedHeader : protectedHeaders)
        {
            if (StringUtils.equalsIgnoreCase(protectedHeader, name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isDecryptionKeyNotFound() {
        return decryptionKeyNotFound;
    }

    /**
     * If set, the result gets a header that lists the layers that were unwrapped.
     */
    public void setAddInfo(boolean addInfo) {
        this.addInfo = addInfo;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public void setDecompress(boolean decompress) {
        this.decompress = decompress;
    }

    /**
     * If not set, unwrapping stops at the first signed layer, which stays as it is.
     */
    public void setRemoveSignature(boolean removeSignature) {
        this.removeSignature = removeSignature;
    }

    /**
     * If set, the S/MIME attachments of a multipart/mixed result are unwrapped too.
     */
    public void setScanAttachments(boolean scanAttachments) {
        this.scanAttachments = scanAttachments;
    }

    /**
     * The most layers that are unwrapped of one part.
     */
    public void setMaxRecursion(int maxRecursion) {
        this.maxRecursion = maxRecursion;
    }

    /**
     * The headers (case insensitive) that the innermost content may carry and that then replace
     * those of the outer message.
     */
    public void setProtectedHeaders(String[] protectedHeaders) {
        this.protectedHeaders = protectedHeaders != null ? protectedHeaders : new String[0];
    }

    public void setCertificatesEventListener(CertificateCollectionEvent certificatesEventListener) {
        this.certificatesEventListener = certificatesEventListener;
    }

    /*
     * What the handler found in one layer.
     */
    private static class Layer implements SMIMEInspector
    {
        private final CMSContentType contentType;
        private final Collection<SignerInformation> signers;
        private final List<X509Certificate> certificates;
        private final String encryptionAlgorithmOID;
        private final Collection<RecipientInfo> recipients;

        Layer(CMSContentType contentType, Collection<SignerInformation> signers, List<X509Certificate> certificates,
                String encryptionAlgorithmOID, Collection<RecipientInfo> recipients)
        {
            this.contentType = contentType;
            this.signers = signers;
            this.certificates = certificates;
            this.encryptionAlgorithmOID = encryptionAlgorithmOID;
            this.recipients = recipients;
        }

        @Override
        public CMSContentType getContentType() {
            return contentType;
        }

        @Override
        public Collection<SignerInformation> getSigners() {
            return signers;
        }

        @Override
        public List<X509Certificate> getCertificates() {
            return certificates;
        }

        @Override
        public String getEncryptionAlgorithmOID() {
            return encryptionAlgorithmOID;
        }

        @Override
        public Collection<RecipientInfo> getRecipients() {
            return recipients;
        }
    }
}
