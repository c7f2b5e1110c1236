/*
 * Abstracts how each cached part gets its own backing file.
 */
package com.calvoria.android.common.cache;

import java.io.File;

public interface CachedFileCreationStrategy 
{
	public File createUniqueFile();
}
