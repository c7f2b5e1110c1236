/*
 * Static helpers that map a filename to a MIME type, choose a usable filename for a mail part, and
 * recognise the type strings treated as S/MIME. The filename helper falls back in stages: first
 * the part's own decoded filename, then the subject of an attached message plus ".eml", then fixed
 * default names. Errors along the way are logged rather than thrown, so callers always get a name.
 */
package com.calvoria.android.common.mail;

import android.webkit.MimeTypeMap;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.BodyPartUtils;
import mitm.common.mail.HeaderUtils;
import mitm.common.mail.MimeUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidMimeUtils 
{
    private final static Logger logger = LoggerFactory.getLogger(AndroidMimeUtils.class);
    
    private static final String ATTACHED_MESSAGE_FILENAME = "message.eml";
    private static final String DEFAULT_FILENAME = "attachment.bin";    

    /**
     * Chooses by extension, compared case-insensitively. A few certificate, key, PDF and S/MIME
     * extensions are fixed here, and the platform's MimeTypeMap is consulted only for the rest.
     * For example "Report.PDF" gives "application/pdf", while a null filename or an extension the
     * platform does not know gives "application/octet-stream".
     */
    public static String getMimeType(String filename)
    {
        String mimeType = null;
        
        if (filename != null)
        {
            String extension = FilenameUtils.getExtension(filename);

            if ("eml".equalsIgnoreCase(extension)) {
                mimeType = "message/rfc822";
            }
            else if ("cer".equalsIgnoreCase(extension) || "crt".equalsIgnoreCase(extension) || "p7b".equalsIgnoreCase(extension)) {
                mimeType = "application/x-x509-ca-cert";
            }
            else if ("pfx".equalsIgnoreCase(extension) || "p12".equalsIgnoreCase(extension)) {
                mimeType = "application/x-pkcs12";
            }
            else if ("pdf".equalsIgnoreCase(extension)) {
                mimeType = "application/pdf";
            }
            else if ("p7m".equalsIgnoreCase(extension)) {
                mimeType = "application/pkcs7-mime";
            }
            else {
                // A blank or null answer from the platform becomes null, so the octet-stream
                // fallback applies.
                mimeType = StringUtils.trimToNull(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            }
        }
        
        return mimeType != null ? mimeType : "application/octet-stream";
    }    
    
    public static String getFilenameWithDefault(Part part)
    {
        // The raw filename is header-decoded and trimmed, and an empty or whitespace-only result
        // counts as missing.
        String filename = StringUtils.trimToNull(
                HeaderUtils.decodeTextQuietly(MimeUtils.getFilenameQuietly(part)));
        
        if (filename == null)
        {
            /*
             *  If part represents an attached message, get the subject 
             *  of the message to use as filename.
             */
            try {
                if (part.isMimeType("message/rfc822"))
                {
                    try {
                        // An attached message with subject "Invoice" yields "Invoice.eml". A null
                        // subject leaves filename null, so message.eml is used below.
                        MimeMessage message = BodyPartUtils.extractFromRFC822(part);
                        
                        if (message.getSubject() != null) {
                            filename = message.getSubject() + ".eml";
                        }
                        
                    } catch (IOException e) {
                        // An I/O failure while reading the attached message is only logged, and
                        // the name falls back to message.eml.
                        logger.error("Error getting attached message", e);
                    }
                    
                    if (filename == null) {
                        filename = ATTACHED_MESSAGE_FILENAME;
                    }
                }
            } catch (MessagingException e) {
                // Any MessagingException from the type check or the extraction skips the message
                // handling, and the name ends as attachment.bin.
                logger.error("Error determining mime-type", e);
            }

            // At this point every path has produced a name, so the method never returns null.
            if (filename == null) {
                filename = DEFAULT_FILENAME;
            }
        }
        
        return filename;
    }    
    
    /**
     * The comparison is case-insensitive against three S/MIME type names, and a null argument
     * returns false.
     */
    public static boolean isAndroidSMIMEType(String mimeType)
    {
        return "application/pkcs7-mime".equalsIgnoreCase(mimeType) || 
               "application/x-pkcs7-mime".equalsIgnoreCase(mimeType) || 
               "application/p7m".equalsIgnoreCase(mimeType);
    }
}
