/*
 * Wraps one MIME part with an id and a target file, and reduces the part's Content-Type to its
 * base type when constructed. The body is written to disk only when getContent is called, and each
 * call copies the part's input stream into the same file again, overwriting it.
 */
package com.calvoria.android.common.cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import mitm.common.util.Check;
import mitm.common.util.SizeUtils;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedPartImpl implements CachedPart
{
	private final static Logger logger = LoggerFactory.getLogger(CachedPartImpl.class);
	
	private final Part part;
	private String id;
	private final File file;
	private final String contentType;
	
	public CachedPartImpl(Part part, String id, File file) throws ParseException, MessagingException
	{
		Check.notNull(part, "part");
		Check.notNull(file, "file");
		
		this.part = part;
		this.id = id;
		this.file = file;
		
		// Parsing happens in the constructor, so an unparseable Content-Type makes construction
		// fail with ParseException; for example "text/plain; charset=utf-8" keeps "text/plain".
		ContentType contentType = new ContentType(part.getContentType());
		
		this.contentType = contentType.getBaseType();
	}
	
	@Override
	public Part getPart() {
		return part;
	}

	@Override
	public String getContentType() {
		return contentType;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public File getContent() throws MessageCacheException
	{
		logger.debug("Getting content for id: " + id);

		try {
			// The parent directory is created on demand because the file path is fixed at
			// construction but its directory may not exist yet.
			file.getParentFile().mkdirs();
			
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file),
					SizeUtils.KB * 4);
			
			InputStream in = null;
			
			try {
				in = part.getInputStream();
				IOUtils.copy(in, out);
			}
			finally {
				// Both the part's input stream and the output are closed here.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}

			return file;
		}
		catch (FileNotFoundException e) {
			throw new MessageCacheException(e);
		}
		catch (MessagingException e) {
			throw new MessageCacheException(e);
		}
		catch(IOException e) {
			throw new MessageCacheException(e);
		}
	}
}
