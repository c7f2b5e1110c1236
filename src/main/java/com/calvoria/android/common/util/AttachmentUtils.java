/*
 * Maps a file to a drawable icon resource. Directories get a folder icon, other files are matched
 * case-insensitively by extension in a lazily built table, and anything unmatched falls back to
 * the binary icon. The table is a static HashMap filled on the first call, and the synchronized
 * getter guards both its creation and every lookup.
 */
package com.calvoria.android.common.util;

import com.calvoria.android.application.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class AttachmentUtils 
{
    /**
     * Null until the first getAttachmentResourceId call fills it; it is shared by all callers and
     * touched only under the class lock.
     */
    private static Map<String, Integer> extensionMap;
	
	private static void addExtension(String extension, int resourceId)
	{
		// Keys are lowercased with the default locale, the same locale used at lookup, so both
		// sides of the comparison agree.
		extensionMap.put(extension.toLowerCase(Locale.getDefault()), resourceId);
	}
	
	/*
	 * Returns the icon resource id for the given file.
	 */
	public synchronized static int getAttachmentResourceId(File attachment)
	{
		Integer resourceId = null;
		
		// addExtension writes straight into this map, so the map must be created before any entry
		// is added.
		if (extensionMap == null)
		{
			extensionMap = new HashMap<String, Integer>();

			// Several video formats, such as mp4, avi and mov, share the sound icon with the audio
			// formats.
			addExtension("wav", R.drawable.file_view_sound);
			addExtension("mp3", R.drawable.file_view_sound);
			addExtension("mp4", R.drawable.file_view_sound);
			addExtension("mv4", R.drawable.file_view_sound);
			addExtension("mpg", R.drawable.file_view_sound);
			addExtension("mid", R.drawable.file_view_sound);
			addExtension("midi", R.drawable.file_view_sound);
			addExtension("smf", R.drawable.file_view_sound);
			addExtension("wmv", R.drawable.file_view_sound);
			addExtension("wma", R.drawable.file_view_sound);
			addExtension("avi", R.drawable.file_view_sound);
			addExtension("asf", R.drawable.file_view_sound);
			addExtension("3gp", R.drawable.file_view_sound);
			addExtension("mov", R.drawable.file_view_sound);
			addExtension("aac", R.drawable.file_view_sound);
			addExtension("m4a", R.drawable.file_view_sound);
			addExtension("pdf", R.drawable.file_view_pdf);
			addExtension("zip", R.drawable.file_view_zip);
			addExtension("gz", R.drawable.file_view_zip);
			addExtension("xls", R.drawable.file_view_excel);
			addExtension("ppt", R.drawable.file_view_powerpoint);
			addExtension("doc", R.drawable.file_view_word);
			addExtension("bin", R.drawable.file_view_bin);
			addExtension("eml", R.drawable.file_view_email);
			addExtension("smime", R.drawable.file_view_email);
			addExtension("draft", R.drawable.file_view_email);
			addExtension("p7m", R.drawable.file_view_email);
			addExtension("jpg", R.drawable.file_view_image);
			addExtension("jpeg", R.drawable.file_view_image);
			addExtension("png", R.drawable.file_view_image);
			addExtension("bmp", R.drawable.file_view_image);
			addExtension("tiff", R.drawable.file_view_image);
			addExtension("gif", R.drawable.file_view_image);
			addExtension("vcf", R.drawable.file_view_contact);
			addExtension("ics", R.drawable.file_view_calendar);
			addExtension("pfx", R.drawable.file_view_key);
			addExtension("p12", R.drawable.file_view_key);
			addExtension("txt", R.drawable.file_view_text);
			addExtension("html", R.drawable.file_view_text);
		}
		
		if (attachment.isDirectory()) {
			resourceId = R.drawable.file_view_folder;
		}
		else {
			// The extension is the text after the last dot, so "report.PDF" gives "PDF", which is
			// looked up as "pdf", and "archive.tar.gz" gives "gz".
			String extension = FilenameUtils.getExtension(attachment.getName());
			
			// A name without a dot yields an empty extension, which skips the lookup and ends in
			// the binary icon below.
			if (StringUtils.isNotBlank(extension)) {
				resourceId = extensionMap.get(extension.toLowerCase(Locale.getDefault()));
			}
			
			if (resourceId == null) {
				/*
				 *For all other file types we don't have an image so the binary
				 *image is used.
				 */
				resourceId = R.drawable.file_view_bin;
			}
		}
		
		return resourceId;
	}
}
