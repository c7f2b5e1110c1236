/*
 * Turns a raw CMS blob behind the intent's data URI into a MimeMessage by wrapping it as a base64
 * application/pkcs7-mime part. It handles signed, enveloped and compressed data. The content is
 * classified from one stream, then the URI is reopened and copied through a base64 encoder into a
 * buffer that starts with fixed S/MIME headers, and the buffer is parsed as a message. Any other
 * content type, a missing URI or a null stream gives null.
 */
package com.calvoria.android.common.mail;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.calvoria.android.common.util.ContentResolverUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailSession;
import mitm.common.security.cms.CMSContentType;
import mitm.common.security.cms.CMSContentTypeClassifier;
import mitm.common.util.Check;
import mitm.common.util.MiscStringUtils;
import mitm.common.util.ReadableOutputStreamBuffer;
import mitm.common.util.SizeUtils;
import mitm.common.util.State;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;

public class PKCS7MailResolver implements MailResolver 
{
    private final ContentResolver contentResolver;
    
    /**
     * Line separator for the base64 encoder, so encoded lines end in CRLF as MIME requires.
     */
    private static final byte[] CRLF = new byte [] {'\r', '\n'};

    /**
     * The CRLF after the last header, followed by a blank line, ends the header section, and the
     * extra empty line falls into the body. Without the blank line the encoded data would be read
     * as headers.
     */
    private static final byte[] SMIME_HEADERS = MiscStringUtils.toAsciiBytes(
        "Content-Type: application/pkcs7-mime; name=\"smime.p7m\"\r\n" + "Content-Transfer-Encoding: base64\r\n\r\n\r\n"
            );

    public PKCS7MailResolver(ContentResolver contentResolver)
    {
        Check.notNull(contentResolver, "contentResolver");

        this.contentResolver = contentResolver;
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }
    
    @Override
    public MimeMessage resolveMessage(Intent intent, State state) 
    throws MessagingException 
    {
        InputStream input = null;
        
        MimeMessage message = null;
        
        try {
            Uri data = intent.getData();

            if (data != null)
            {
                input = ContentResolverUtils.waitForOpenInputStream(contentResolver, data);

                if (input != null)
                {
                    // Classification consumes input, which is why the stream is closed and the URI
                    // reopened before copying.
                    CMSContentType contentType = CMSContentTypeClassifier.getContentType(input);
                    
                    if (contentType == CMSContentType.SIGNEDDATA || contentType == CMSContentType.ENVELOPEDDATA ||
                        contentType == CMSContentType.COMPRESSEDDATA)
                    {
                        IOUtils.closeQuietly(input);
                        
                        ReadableOutputStreamBuffer output = new ReadableOutputStreamBuffer(128 * SizeUtils.KB);
                        
                        InputStream mimeInput = null;
                        
                        try {
                            input = ContentResolverUtils.waitForOpenInputStream(contentResolver, data);
                            
                            output.write(SMIME_HEADERS);
                            
                            // Wrap the raw CMS blob as a base64 encoded S/MIME part
                            OutputStream base64Stream = new Base64OutputStream(new CloseShieldOutputStream(output), true, 76, CRLF);
                            
                            IOUtils.copy(input, base64Stream);
                            
                            // Closing flushes the final partial base64 group. The
                            // CloseShieldOutputStream keeps output open so its bytes can still be
                            // read back.
                            base64Stream.close();
                            
                            // Reads back all that was written: the header block followed by the
                            // encoded body.
                            mimeInput = output.getInputStream();
                            
                            message = new MimeMessage(MailSession.getDefaultSession(), mimeInput);
                        } 
                        finally {
                            // Both buffer streams are released whether or not parsing succeeded,
                            // and the reopened input is closed by the outer finally.
                            IOUtils.closeQuietly(mimeInput);
                            IOUtils.closeQuietly(output);
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            throw new MessagingException("Error resolving message", e);
        }
        finally {
            // Closes the current input: the first stream when the content was not signed,
            // enveloped or compressed, otherwise the reopened one.
            IOUtils.closeQuietly(input);
        }

        return message;
    }
}
