package com.calvoria.android.common.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.calvoria.android.common.mail.AndroidMimeUtils;

import java.io.BufferedInputStream;

import mitm.common.mime.MediaType;
import mitm.common.mime.MimeTypes;
import mitm.common.util.Check;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentBuilder 
{
	private final static Logger logger = LoggerFactory.getLogger(IntentBuilder.class);
	
	private final ContentResolver contentResolver;
	
	private final MimeTypes mimeTypes;
	
	public IntentBuilder(ContentResolver contentResolver, MimeTypes mimeTypes) 
	{
		Check.notNull(contentResolver, "contentResolver");
		Check.notNull(mimeTypes, "mimeTypes");
		
		this.contentResolver = contentResolver;
		this.mimeTypes = mimeTypes;
	}
	
	/**
	 * The MIME type is resolved in order: the provider's type, then the extension of displayName,
	 * then the content itself. When failOnMimeTypeError is true and the type stays unknown,
	 * ActivityNotFoundException is thrown.
	 */
	public Intent buildActionViewIntent(Uri uri, String displayName, boolean failOnMimeTypeError)
	{
		Check.notNull(uri, "uri");
		
		Intent actionIntent = new Intent();
		
		actionIntent.setAction(Intent.ACTION_VIEW);

		/* 
		 * First get default mime type from URI 
		 */
		String type = contentResolver.getType(uri);
		
		// An empty type and application/octet-stream both count as unknown.
		boolean binary = StringUtils.isEmpty(type) || StringUtils.equalsIgnoreCase(type, "application/octet-stream");
		
		if (binary)
		{
			/* 
			 * If the remote application didn't specify a MIME type we get the type
			 * based on the file extension.
			 */
			type = AndroidMimeUtils.getMimeType(displayName);
		}

		// Checked again because the extension lookup can also give no usable type.
		binary = StringUtils.isEmpty(type) || StringUtils.equalsIgnoreCase(type, "application/octet-stream");
		
		if (binary)
		{
			/* 
			 * If the file type by file extension is not known, try to get type based on file content
			 */
			BufferedInputStream input = null;
			
			try {
				// Buffering gives the detector a stream that supports mark and reset.
				input = new BufferedInputStream(ContentResolverUtils.waitForOpenInputStream(
						contentResolver , uri));

				MediaType mediaType = mimeTypes.detect(input);

				if (mediaType != null && !mediaType.equals(MediaType.OCTET_STREAM))
				{
					type = mediaType.getType() + "/" + mediaType.getSubtype();
				}
			}
			catch(Exception e)
			{
				// Detection failures are only logged, and the type found so far is kept.
				logger.error("Error detecting MIME type", e);
			}
			finally {
				IOUtils.closeQuietly(input);
			}
		}

		if (failOnMimeTypeError && (StringUtils.isEmpty(type) || StringUtils.equalsIgnoreCase(type, "application/octet-stream")))
		{
			/* 
			 * If the MIME type is not available we abort
			 */
			throw new ActivityNotFoundException();
		}
		
		// When failOnMimeTypeError is false, the type here may still be empty or
		// application/octet-stream.
		actionIntent.setDataAndType(uri, type);
		
		/*
		 * Only give the receiving app read permission. 
		 */
		actionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		return actionIntent;
	}
}
