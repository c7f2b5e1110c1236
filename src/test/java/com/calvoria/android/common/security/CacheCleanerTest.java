/*
 * Checks that a screen-off broadcast deletes the files in the app's cache directory while keeping
 * the directory itself.
 */
package com.calvoria.android.common.security;

import static com.calvoria.android.application.TestSupport.application;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvoria.android.application.TestSupport;
import com.calvoria.android.common.cache.CacheUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The application starts the memory cleaner and the cache cleaner: when the screen goes off, the
 * app's cache is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    @Test
    public void screenOffEmptiesTheCache() throws Exception
    {
        // A file placed in the cache directory, so its removal shows the cleaner ran.
        File cached = new File(CacheUtils.getSystemCacheDir(application()), "part.eml");

        Files.write(cached.toPath(), "cached".getBytes());

        application().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it is idled before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cached.exists());
        // Only the contents are removed; the directory must remain so later writes still succeed.
        assertTrue(CacheUtils.getSystemCacheDir(application()).isDirectory());
    }
}
