package com.calvoria.android.common.cache;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Part;

import mitm.common.mail.HeaderUtils;
import mitm.common.util.Check;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class that caches the parts of a Mime message in an on disk cache.
 */
public class CachedMessageImpl implements CachedMessage
{
	/*
	 * The extension used to cache parts
	 */
	public static final String CACHED_FILE_EXTENSION = ".part";
	
	/*
	 * The cached parts
	 */
	private final List<CachedPart> parts = new LinkedList<CachedPart>();

	/*
	 * The strategy for creating a filename for a part
	 */
	private final CachedFileCreationStrategy fileCreationStrategy = new CachedFileCreationStrategy() 
	{
		@Override
		public File createUniqueFile() 
		{
			// The file is named after the message id plus a per-part counter and placed in the
			// message's own directory.
			return new File(messageDir, id + "-" + (fileCounter++) + CACHED_FILE_EXTENSION);
		}
	};
	
	private final File messageDir;
	private final String id;
	private int fileCounter;
	
	public CachedMessageImpl(File messageDir, String id)
	{
		Check.notNull(messageDir, "messageDir");
		Check.notNull(id, "id");
		
		this.messageDir = messageDir;
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public CachedPart addPart(Part part) throws MessageCacheException
	{
		try {
			String partId = null;
			
			// A Content-Id such as <abc@host> becomes part id cid:abc@host, the form HTML bodies
			// use to reference inline parts.
			String[] contentId = part.getHeader("Content-Id");
			
			if (ArrayUtils.isNotEmpty(contentId))
			{
				partId = StringUtils.trimToNull(contentId[0]);
				
				if (partId != null)
				{
					partId = StringUtils.trimToNull(HeaderUtils.removeAngleBrackets(partId));
					
					// A header holding only brackets or whitespace falls back to the index id
					// below.
					if (partId != null) {
						partId = "cid:" + partId;
					}
				}
			}
			
			if (partId == null) {
				// The size is taken before adding, so the first part without a Content-Id gets 0
				// and the next gets 1.
				partId = Integer.toString(parts.size());
			}
			
			return addPart(part, partId);
		}
		catch (MessagingException e) {
			throw new MessageCacheException(e);
		}
	}

	@Override
	public CachedPart addPart(Part part, String partId) throws MessageCacheException
	{
		try {
			// Throws if the part's Content-Type cannot be parsed; the part is then not added to
			// the list.
			CachedPartImpl cachedPart = new CachedPartImpl(part, partId, fileCreationStrategy.createUniqueFile());
			
			parts.add(cachedPart);
			
			return cachedPart;
		}
		catch (MessagingException e) {
			throw new MessageCacheException(e);
		}
	}	
	
	@Override
	public List<CachedPart> getParts() {
		return parts;
	}	
	
	@Override
	public CachedPart getPartById(String id)
	{
		// Linear scan; when ids repeat, the part added first wins.
		for (CachedPart cachedPart : parts)
		{
			if (cachedPart.getId().equals(id)) {
				return cachedPart;
			}
		}
		
		return null;
	}	
}
