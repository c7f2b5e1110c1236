package com.calvoria.android;

import android.content.pm.PackageManager;

import com.calvoria.android.application.dagger.ImportStockCertificatesTask;
import com.calvoria.android.common.cache.CacheUtils;
import com.calvoria.android.common.security.CacheCleaner;
import com.calvoria.android.common.security.PRNGFixes;
import com.calvoria.android.common.util.AppVersion;
import com.calvoria.android.common.util.MemoryCleanerBroadcaster;

import dagger.hilt.android.HiltAndroidApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Security;

import javax.inject.Inject;

import mitm.common.security.provider.ProviderUtils;

import org.apache.commons.lang.UnhandledException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.conscrypt.Conscrypt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The static block relaxes JavaMail parsing at class load. onCreate reorders the JCE providers
 * before anything else uses them.
 */
@HiltAndroidApp
public class CalvoriaApplication extends Hilt_CalvoriaApplication
{
    private static final String JAVA_IO_TMP_DIR_PROP_NAME = "java.io.tmpdir";

    private static final String SUN_PROVIDERS = "sun.security.jca.Providers";

    private static final Logger logger = LoggerFactory.getLogger(CalvoriaApplication.class);

    boolean testMode = false;

    /*
     * Injected when the application is created: the stock certificates are imported on first start,
     * and the two cleaners register their receivers.
     */
    @Inject
    ImportStockCertificatesTask importStockCertificatesTask;
    @Inject
    CacheCleaner cacheCleaner;
    @Inject
    MemoryCleanerBroadcaster memoryCleanerBroadcaster;

    /**
     * Runs when the class loads, ahead of onCreate. These system properties are process-wide and
     * apply to all later JavaMail parsing.
     */
    static
    {
        /*
         *  Ignore rfc mime errors
         */
        System.getProperties().setProperty("mail.mime.decodetext.strict", "false");
        System.getProperties().setProperty("mail.mime.parameters.strict", "false");
        System.getProperties().setProperty("mail.mime.base64.ignoreerrors", "true");
        System.getProperties().setProperty("mail.mime.ignoreunknownencoding", "true");
        System.getProperties().setProperty("mail.mime.uudecode.ignoreerrors", "true");
        System.getProperties().setProperty("mail.mime.uudecode.ignoremissingbeginend", "true");

        System.getProperties().setProperty("mail.mime.multipart.allowempty", "true");

        System.getProperties().setProperty("mail.mime.allowencodedmessages", "true");

        System.getProperties().setProperty("mail.mime.encodefilename","true");
    }

    @Override
    public void onCreate()
    {
        // Must run first so that providers.txt and all later code see BC at the front of the
        // provider list: super.onCreate injects the application, which starts the stock
        // certificate import on a background thread.
        fixBCProvider();

        super.onCreate();

        try {
            ProviderUtils.printProviderDetails(new FileWriter(new File(getExternalFilesDir(null).getAbsolutePath(), "providers.txt")));
        }
        catch (IOException e) {
            // A failure writing providers.txt aborts application startup.
            throw new UnhandledException(e);
        }

        /*
         * Set the default java temp directory to the system cache dir
         */
        System.getProperties().setProperty(JAVA_IO_TMP_DIR_PROP_NAME, CacheUtils.getSystemCacheDir(this).getAbsolutePath());

        System.out.println("*** java.io.tmpdir: " + System.getProperties().getProperty(JAVA_IO_TMP_DIR_PROP_NAME));

        try {
            // A missing version is only logged, and startup continues.
            AppVersion version = new AppVersion(this);

            logger.info("*** Starting Calvoria. " + version);

        }
        catch (PackageManager.NameNotFoundException e) {
            logger.error("Error getting the version", e);
        }

        try {
            // A failure is logged, and startup continues without the PRNG fix.
            PRNGFixes.apply();
        }
        catch (Exception e) {
            logger.error("Error applying the PRNG fix", e);
        }
    }

    private void fixBCProvider()
    {
        /*
         * Put BC before the Android OpenSSL provider
         */
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        // Both are removed before inserting because insertProviderAt does not re-add a provider
        // whose name is already installed.
        Security.removeProvider("AndroidOpenSSL");

        /*
         * Make sure the sun.security.jca.Providers class is loaded first.
         */
        try {
            Class.forName(SUN_PROVIDERS);
        }
        catch (ClassNotFoundException e) {
            // Only a warning; the providers below are still inserted.
            logger.warn("Error loading class " + SUN_PROVIDERS, e);
        }

        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        Security.insertProviderAt(Conscrypt.newProvider(), 2);
    }
}
