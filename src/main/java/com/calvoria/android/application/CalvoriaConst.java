/*
 * Collects fixed application identity values when constructed from an Android Context. The full
 * version joins APPLICATION_NAME with the version name from the parent class, and the user agent
 * adds the device model and OS release to it. The target platform is read from a manifest
 * meta-data key. A failed meta-data lookup is logged rather than thrown and falls back to ANDROID.
 * All computed values are final and exposed through getters.
 */
package com.calvoria.android.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.calvoria.android.common.util.AppVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalvoriaConst extends AppVersion
{
    private static final Logger logger = LoggerFactory.getLogger(CalvoriaConst.class);

    public static final String APPLICATION_NAME = "CipherMail for Android";
    
    private final String fullVersion;
    
    /*
     * User agent with the application version and device info
     */
    private final String userAgent;
    
    private final CipherMailTargetPlatform targetPlatform;
    
    /*
     * URL where we can submit our registration info to
     */
    public static final String REGISTRATION_URL = "https://registration.example";
    
    public static final int DAYS_UNTIL_REG = 30;

    public CalvoriaConst(Context context) throws PackageManager.NameNotFoundException
    {
        super(context);

        // Runs after super(context), which supplies getVersionName. A version name of 2.1 yields
        // the application name, a space and 2.1.
        fullVersion = APPLICATION_NAME + " " + getVersionName();

        // For model ModelX on release 13, the result is the full version followed by " (ModelX,
        // 13)".
        userAgent = fullVersion + " (" + Build.MODEL + ", " + Build.VERSION.RELEASE + ")";

        /*
         * Load meta-data from AndroidManifest.xml
         */
        Bundle metaData = getMetaData(context);

        /*
         * Value is null if value is not present
         */
        targetPlatform = metaData != null ? CipherMailTargetPlatform.fromString(metaData.getString("ciphermail.targetplatform")) :
            
        /*
         * If there is no meta-data
         */
        CipherMailTargetPlatform.ANDROID;
    }

    /**
     * Returns the application's meta-data bundle. It returns null when the package has none or the
     * lookup throws, and the exception is only logged.
     */
    private Bundle getMetaData(Context context)
    {
        Bundle metaData = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (app != null) {
                metaData = app.metaData;
            }
        } 
        catch (Exception e) {
            logger.error("Error getting meta-data", e);
        }

        return metaData;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public CipherMailTargetPlatform getTargetPlatform() {
        return targetPlatform;
    }
}
