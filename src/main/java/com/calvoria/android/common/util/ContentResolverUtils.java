package com.calvoria.android.common.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import mitm.common.util.ThreadUtils;

public class ContentResolverUtils 
{
	/**
	 * Pause in milliseconds between attempts.
	 */
	private final static long DELAY = 100;
	
	/* wait 30 seconds */
	public static final long DEFAULT_MAX_WAIT_TIME = 30 * 1000; 
	
    /*
     * Tries to open the InputStream multiple times, waiting a little while in between,
     * until it is opened or the maximum wait time has passed.
     */
    public static InputStream waitForOpenInputStream(ContentResolver contentResolver, Uri uri) 
    		throws IOException
    {
    	return waitForOpenInputStream(contentResolver, uri, DEFAULT_MAX_WAIT_TIME);
    }

	/**
	 * Retries openInputStream every DELAY ms until it returns a stream or maxWaitTime ms have
	 * passed, and returns null on timeout. With 30000 ms this is roughly 300 attempts. Exceptions
	 * from openInputStream end the wait immediately.
	 */
	public static InputStream waitForOpenInputStream(ContentResolver contentResolver, Uri uri, 
			long maxWaitTime) 
	throws IOException
	{
		long start = System.currentTimeMillis();

		InputStream input = null;

		do {
			input = contentResolver.openInputStream(uri);

			if (input == null)
			{
				/*
				 *To prevent a busy wait we wait a little in between.
				 */
				ThreadUtils.sleepQuietly(DELAY);
			}
		} 
		while (input == null && (System.currentTimeMillis() - start < maxWaitTime));

		return input;
	}
}
