/*
 * Serves X.509 certificates from a named certificate store as read-only files, for content URIs of
 * the form base/storeName/thumbprint. openFile resolves the URI through getCertificate, which
 * looks the certificate up by thumbprint in an X509CertStoreExtImpl built over the ORMLite
 * connection source. It then writes the certificate into the system cache directory as
 * thumbprint.cer and returns a read-only descriptor for that file. The static buildUri methods
 * produce the two-segment URIs this parsing expects. The remaining ContentProvider operations do
 * nothing and return 0 or null.
 */
package com.calvoria.android.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calvoria.android.common.cache.CacheDirManager;
import com.calvoria.android.common.cache.CacheDirManagerImpl;
import com.calvoria.android.common.cache.CacheUtils;
import com.calvoria.android.common.security.certstore.X509CertStoreExtImpl;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.crypto.impl.RandomGeneratorImpl;
import mitm.common.util.UniqueIDGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Content provider used to expose Certificate contents through a cached file in the cache directory.
 * 
 */
public class CertificateContentProvider extends ContentProvider
{
    private static final Logger logger = LoggerFactory.getLogger(CertificateContentProvider.class);

    /**
     * Authority under which certificate URIs are built; buildUri appends exactly two path segments
     * to it.
     */
    public final static Uri BASE_URI = Uri.parse("content://com.calvoria.android.common.provider.certificate");

    /*
     * cacheDirManager needs to be injected
     */
    @Inject
    protected CacheDirManager cacheDirManager;

    /**
     * Filled by getConnectionSource on first use and then reused by every later certificate
     * lookup.
     */
    protected ConnectionSource connectionSource;

    /**
     * Fetches the helper's connection source once and keeps it in the field; throws
     * IllegalStateException if the helper has none.
     */
    private ConnectionSource getConnectionSource()
    {
        // The helper is asked only while the field is empty, so a value already set on the field
        // is kept.
        if (connectionSource == null) {
            connectionSource = OpenHelperManager.getHelper(getContext()).getConnectionSource();
        }

        if (connectionSource == null) {
            throw new IllegalStateException("connectionSource was not injected.");
        }

        return connectionSource;
    }

    /*
     * Creates a new CacheDirManager for the system cache dir on every call.
     */
    private CacheDirManager getCacheDirManager() 
    {
        try {
            // Each call replaces the field with a new manager rooted at the system cache
            // directory, so openFile never uses the injected instance.
            cacheDirManager = new CacheDirManagerImpl( 
                    CacheUtils.getSystemCacheDir(getContext()), 
                    new UniqueIDGenerator(new RandomGeneratorImpl(), 16));
        } 
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // The checked algorithm and provider exceptions are wrapped unchecked; openFile
            // catches them as Exception and returns null.
            throw new RuntimeException(e);
        }
        
        return cacheDirManager;
    }

    /*
     * Returns the X509 certificate for the URI. Returns null if not found.
     */
    private X509Certificate getCertificate(Uri uri) throws SQLException, CertStoreException
    {
        X509Certificate certificate = null;
        
        if (uri == null)
        {
            return null;
        }
        
        List<String> segments = uri.getPathSegments();
        
        // Exactly two segments are required: for example, .../trusted/AB12 gives store "trusted"
        // and thumbprint "AB12". Any other count logs a warning and yields null.
        if (segments.size() == 2)
        {
            String trustStoreName = segments.get(0);
            String thumbprint = segments.get(1);
            
            // A store object is created for each lookup over the shared connection source; the
            // name selects which store is searched.
            X509CertStoreExtImpl certificateTrustStore = new X509CertStoreExtImpl(trustStoreName, getConnectionSource());
            
            X509CertStoreEntry certStoreEntry = certificateTrustStore.getByThumbprint(thumbprint);
            
            if (certStoreEntry != null)
            {
                certificate = certStoreEntry.getCertificate();
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Certificate with thumbprint " + thumbprint + " not found.");
                }
            }
        }
        else {
            logger.warn("2 segments expected");
        }
        
        return certificate;
    }
    
    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports this MIME type without any lookup, so it is returned even for a URI
        // that openFile cannot resolve.
        return "application/x-x509-ca-cert";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * The mode argument is ignored and the file is always opened read-only. Any failure, from a
     * malformed URI to a database or write error, is logged and yields null rather than
     * FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        logger.debug("openFile URI:" + uri);

        ParcelFileDescriptor result = null;

        try {
            X509Certificate certificate = getCertificate(uri);
            
            if (certificate != null)
            {
                String thumbprint = X509CertificateInspector.getThumbprint(certificate);
                // The file name uses the thumbprint computed from the certificate itself, not the
                // URI segment.
                File file = new File(getCacheDirManager().getCacheDir(), thumbprint + ".cer");
                // The certificate is written out before the descriptor is opened, so the file
                // exists when ParcelFileDescriptor.open runs.
                CertificateUtils.writeCertificate(certificate, file);
                
                result = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        catch(Exception e) {
            logger.error("Error", e);
        }

        return result;
    }

    public static Uri buildUri(String truststoreName, String thumbprint)
    {
        return BASE_URI.buildUpon().appendPath(truststoreName).appendPath(thumbprint).build();
    }

    public static Uri buildUri(String truststoreName, X509Certificate certificate) throws CertificateEncodingException
    {
        try {
            return buildUri(truststoreName, X509CertificateInspector.getThumbprint(certificate));
        } catch (NoSuchAlgorithmException e) {
            // Digest errors raised while computing the thumbprint are rethrown as
            // CertificateEncodingException, so callers handle a single checked type.
            throw new CertificateEncodingException(e);
        } catch (NoSuchProviderException e) {
            throw new CertificateEncodingException(e);
        }
    }
}
