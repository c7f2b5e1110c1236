/*
 * Empties the app's system cache directory, either when cleanCache is called directly or when a
 * broadcast with the MemoryCleanerBroadcaster action reaches the receiver that the constructor
 * registers.
 */
package com.calvoria.android.common.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvoria.android.common.cache.CacheUtils;

import java.io.File;

import mitm.common.util.Check;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheCleaner
{
    private final static Logger logger = LoggerFactory.getLogger(CacheCleaner.class);

    private final Context applicationContext;

    public CacheCleaner(Context context)
    {
        Check.notNull(context, "context");

        logger.info("*** registering calvoria cache cleaner ***");

        // The application context is kept so that the receiver and later cache lookups are not
        // tied to the lifetime of the caller's context, such as an Activity.
        this.applicationContext = context.getApplicationContext();

        BroadcastReceiver bcr = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                cleanCache();
            }
        };

        // RECEIVER_NOT_EXPORTED keeps other apps from triggering the cleanup. Each new instance
        // registers another receiver.
        this.applicationContext.registerReceiver(bcr, new IntentFilter("com.calvoria.android.common.util.MemoryCleanerBroadcaster"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public void cleanCache()
    {
        try {
            File systemCacheDir = CacheUtils.getSystemCacheDir(applicationContext);

            logger.info("*** cleaning calvoria cache: " + systemCacheDir.getPath());

            // This removes the directory's contents but keeps the directory. Any failure is caught
            // and logged below, so neither callers nor the receiver ever see an exception.
            FileUtils.cleanDirectory(systemCacheDir);
        }
        catch(Exception e) {
            logger.error("Error cleaning cache", e);
        }
    }
}
