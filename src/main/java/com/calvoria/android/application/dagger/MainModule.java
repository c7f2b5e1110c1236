/*
 * Wires the app's object graph for dependency injection: preference-backed settings, an encryptor
 * whose password persists in shared preferences, ORMLite database access, certificate, key and CRL
 * stores, PKI trust and revocation services, mail handling and several Android system services.
 * Data flows out from the application Context and the single ORMLite helper. Its ConnectionSource
 * feeds the certificate stores, CRL store, named blob manager, CTL manager and database key store.
 * Those in turn feed the trust anchor builder, the path builder factories and the
 * PKISecurityServicesFactory that mail handling and CRL updating draw on. Providers marked
 * @Singleton give one shared instance per component, while unmarked ones build a new object on
 * every injection. Checked exceptions from constructors are rethrown as UnhandledException,
 * because Dagger provider methods may only throw unchecked exceptions.
 */
package com.calvoria.android.application.dagger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.R;
import com.calvoria.android.application.RootStoreMarker;
import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.javamailsend.impl.JavamailSenderImpl;
import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.oauth.impl.OAuthSenderImpl;
import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.KeyStorePasswordManagerImpl;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.other.PassphraseEncryptorImpl;
import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.AccountSettingsImpl;
import com.calvoria.android.application.settings.CRLSettings;
import com.calvoria.android.application.settings.CRLSettingsImpl;
import com.calvoria.android.application.settings.KeyStoreSettings;
import com.calvoria.android.application.settings.KeyStoreSettingsImpl;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMIMESettingsImpl;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.application.settings.SMTPAccountSettingsImpl;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.application.settings.SystemSettingsImpl;
import com.calvoria.android.common.cache.CacheDirManager;
import com.calvoria.android.common.cache.CacheDirManagerImpl;
import com.calvoria.android.common.cache.CacheUtils;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.cache.MessageCacheImpl;
import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.contacts.ContactsManagerImpl;
import com.calvoria.android.common.database.DatabaseHelper;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.directory.LDAPServerSettingsManagerImpl;
import com.calvoria.android.common.logging.LogManager;
import com.calvoria.android.common.logging.LogManagerImpl;
import com.calvoria.android.common.mail.ComposeWithMimeMessageMailResolver;
import com.calvoria.android.common.mail.EMLMailResolver;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.mail.MailResolverChain;
import com.calvoria.android.common.mail.PKCS7MailResolver;
import com.calvoria.android.common.mail.StandardMailResolver;
import com.calvoria.android.common.mail.handler.RFC822MessageHandler;
import com.calvoria.android.common.mail.handler.SMIMEMessageHandler;
import com.calvoria.android.common.properties.NamedBlobManagerImpl;
import com.calvoria.android.common.security.CacheCleaner;
import com.calvoria.android.common.security.certstore.X509CertStoreExtImpl;
import com.calvoria.android.common.security.crlstore.X509CRLStoreExtImpl;
import com.calvoria.android.common.security.ctl.CTLManagerImpl;
import com.calvoria.android.common.security.keystore.DatabaseKeyStoreLoadStoreParameter;
import com.calvoria.android.common.security.provider.CalvoriaProvider;
import com.calvoria.android.common.util.IntentBuilder;
import com.calvoria.android.common.util.MemoryCleanerBroadcaster;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.CertificateWorkflowImpl;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflowImpl;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import dagger.Provides;
import dagger.hilt.android.qualifiers.ApplicationContext;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.mail.handler.MessageHandlerChainImpl;
import mitm.common.mime.MimeMediaTypeException;
import mitm.common.mime.MimeTypes;
import mitm.common.mime.MimeTypesFactory;
import mitm.common.properties.NamedBlobManager;
import mitm.common.security.DefaultPKISecurityServicesFactory;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertStoreImpl;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.certificate.SerialNumberGenerator;
import mitm.common.security.certificate.impl.StandardSerialNumberGenerator;
import mitm.common.security.certificate.validator.PKISMIMETrustCheckCertificateValidatorFactory;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certpath.CertStoreTrustAnchorBuilder;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.certpath.DefaultCertificatePathBuilderFactory;
import mitm.common.security.certpath.TrustAnchorBuilder;
import mitm.common.security.certstore.Expired;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.certstore.X509StoreEventListener;
import mitm.common.security.crl.CRLDownloader;
import mitm.common.security.crl.CRLDownloaderImpl;
import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.CRLStoreMaintainer;
import mitm.common.security.crl.CRLStoreMaintainerImpl;
import mitm.common.security.crl.CRLStoreUpdater;
import mitm.common.security.crl.CRLStoreUpdaterImpl;
import mitm.common.security.crl.CRLStoreUpdaterParametersBuilder;
import mitm.common.security.crl.DefaultCRLPathBuilderFactory;
import mitm.common.security.crl.DefaultCRLStoreUpdaterParametersBuilder;
import mitm.common.security.crl.PKIXRevocationChecker;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.security.crypto.Encryptor;
import mitm.common.security.crypto.RandomGenerator;
import mitm.common.security.crypto.impl.PasswordBasedEncryptor;
import mitm.common.security.crypto.impl.RandomGeneratorImpl;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLException;
import mitm.common.security.ctl.CTLManager;
import mitm.common.security.password.PBEncryption;
import mitm.common.security.password.PBEncryptionImpl;
import mitm.common.security.password.PasswordGenerator;
import mitm.common.security.password.PasswordGeneratorImpl;
import mitm.common.security.password.PasswordProvider;
import mitm.common.security.smime.selector.EncryptionCertificateSelector;
import mitm.common.util.IDGenerator;
import mitm.common.util.UniqueIDGenerator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.UnhandledException;
import org.apache.commons.lang.time.DateUtils;

/**
 * The instance providers need an object of this module, and creating one runs configure() before
 * any of them can be called.
 */
@dagger.Module
public class MainModule
{
    /*
     * The default issuer certificate
     */
    private static final String DEFAULT_ISSUER_CERT =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIICkzCCAfygAwIBAgIQATDfTb2031iOHWELJQ1NzTANBgkqhkiG9w0BAQUFADBR\n" +
            "MQswCQYDVQQGEwJOTDELMAkGA1UECAwCTkgxEjAQBgNVBAcMCUFtc3RlcmRhbTEh\n" +
            "MB8GA1UEAwwYRGppZ3pvIFJlZ2lzdHJhdGlvbiBSb290MB4XDTExMDYyOTA2NDc1\n" +
            "MVoXDTMxMDYzMDA2NDc1MVowDjEMMAoGA1UEAwwDYmluMIGfMA0GCSqGSIb3DQEB\n" +
            "AQUAA4GNADCBiQKBgQDsAn1lgAoKjIM1PDIbMMWUlZ3oTOLl8CSYYur0cTMKHSpT\n" +
            "taMs5w7FBZ1FmSp14tV+ppz+oTIs6i3IcCy7W+R/bS/VoghWRUk7y3OWrM31tCWH\n" +
            "ayuCYymBbAJmooWSD5eyJxiIwj23VODgk/8Ut/CDOz4j7lQCEpt2g/ny1qyu4wID\n" +
            "AQABo4GuMIGrMB0GA1UdDgQWBBS/Eevtejxhd4NIzpmdVbXKt7r7ijCBiQYDVR0j\n" +
            "BIGBMH+AFK9hY8njVcWNSMwrZ9z2oM+PiX1poVWkUzBRMQswCQYDVQQGEwJOTDEL\n" +
            "MAkGA1UECAwCTkgxEjAQBgNVBAcMCUFtc3RlcmRhbTEhMB8GA1UEAwwYRGppZ3pv\n" +
            "IFJlZ2lzdHJhdGlvbiBSb290ghABMN9LbSJV0FtyqdfP6Ju5MA0GCSqGSIb3DQEB\n" +
            "BQUAA4GBAHrmMdfCkfdLTPeBmNs2oHBSUHVoafWl9z3xuv5jV5nTWBnwWjjTqe/C\n" +
            "LYkrwWc4kN0lY9Qr0D24NqifKHKMQnVQAScobq810yPcgMjQSpvLO8d5v7/rq1ql\n" +
            "qDrL4OCygGkIxgwB4xL+oTDUfP+DU6VIuNH+fbMSgM8HGniNgk35\n" +
            "-----END CERTIFICATE-----";

    /*
     * The Calvoria root certificate
     */
    private static final String ROOT_CERT =
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIICWTCCAcKgAwIBAgIQATDfS20iVdBbcqnXz+ibuTANBgkqhkiG9w0BAQUFADBR\n" +
                    "MQswCQYDVQQGEwJOTDELMAkGA1UECAwCTkgxEjAQBgNVBAcMCUFtc3RlcmRhbTEh\n" +
                    "MB8GA1UEAwwYRGppZ3pvIFJlZ2lzdHJhdGlvbiBSb290MB4XDTExMDYyOTA2NDUy\n" +
                    "MFoXDTMxMDYzMDA2NDUyMFowUTELMAkGA1UEBhMCTkwxCzAJBgNVBAgMAk5IMRIw\n" +
                    "EAYDVQQHDAlBbXN0ZXJkYW0xITAfBgNVBAMMGERqaWd6byBSZWdpc3RyYXRpb24g\n" +
                    "Um9vdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAn/PfMr1DeBrv2L5M6cpA\n" +
                    "2Iodd+xzPNSwKoI8swuuV/xiSy5MalA9ZMK70jzByb6is93IN3HV1rgGcmET0rwi\n" +
                    "/BZNcaJeuhfBJflXkBWbiez+ADx1vxp2V4GtgzxoKAsc3Kh0sXv9WV5p1fb3DzOQ\n" +
                    "b2ab54mqR37ftTqcnlMZZVcCAwEAAaMyMDAwDwYDVR0TAQH/BAUwAwEB/zAdBgNV\n" +
                    "HQ4EFgQUr2FjyeNVxY1IzCtn3Pagz4+JfWkwDQYJKoZIhvcNAQEFBQADgYEAbG8r\n" +
                    "h2B9pkzj97eY6Iyj3+xuIn/aG2Ip+EEiqvBSpmsF/vwVQRGskf25932IgbGdcrxa\n" +
                    "mLST3i9VUkrwmuaIQgpgPTLg00CyCq+7dUCRKtxCvK8Q1fNCpBf5Y03CmBqS/nfE\n" +
                    "K3vlAZbPiQgmmmBC8uvEPPD8f9n45dmHeOaOVe8=\n" +
                    "-----END CERTIFICATE-----";


    /**
     * Preference key under which provideEncryptor keeps its generated password. Renaming it makes
     * the next launch find no stored value and generate a fresh password.
     */
    private final String CALVORIA_ENCRYPTOR_PASSWORD_PREFS_NAME = "calvoria.encryptor.password";

    /**
     * configure() must run before any provider here is called. provideKeyStore asks for the
     * "calvoria" security provider, and the OpenHelperManager calls expect the DatabaseHelper
     * factory, and configure() sets up both.
     */
    public MainModule() {
        configure();
    }

    /**
     * Parses ROOT_CERT as PEM text and wraps the first certificate found in a TrustAnchor. The
     * null second argument means the anchor carries no name constraints.
     */
    private TrustAnchor getTrustAnchor()
    throws CertificateException, NoSuchProviderException, IOException
    {
        // The PEM text is pure ASCII, so encoding it as US-ASCII gives the exact bytes the
        // certificate reader parses.
        Collection<X509Certificate> certCollection = CertificateUtils.readX509Certificates(
                IOUtils.toInputStream(ROOT_CERT, "US-ASCII"));

        // Only the first certificate is taken, and the constant holds a single BEGIN/END block.
        X509Certificate trustAnchorCert = certCollection.iterator().next();

        if (trustAnchorCert == null) {
            throw new IllegalArgumentException("Root certificate not found");
        }

        return new TrustAnchor(trustAnchorCert, null);
    }

    /**
     * Same parsing as getTrustAnchor, applied to DEFAULT_ISSUER_CERT, but it returns the
     * certificate itself rather than an anchor.
     */
    private X509Certificate getDefaultIssuerCert()
    throws CertificateException, NoSuchProviderException, IOException
    {
        Collection<X509Certificate> certCollection = CertificateUtils.readX509Certificates(
                IOUtils.toInputStream(DEFAULT_ISSUER_CERT, "US-ASCII"));

        X509Certificate defaultIssuerCert = certCollection.iterator().next();

        if (defaultIssuerCert == null) {
            throw new IllegalArgumentException("Default issuer certificate not found");
        }

        return defaultIssuerCert;
    }

    /**
     * One private preferences file named "default". provideEncryptor and every settings provider
     * read and write this same file, so their keys share one namespace. The method is static, so
     * Dagger calls it without a module instance.
     */
    @Provides @Singleton
    public static SharedPreferences provideSharedPreferences(Context context)
    {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    /**
     * Singleton built from the Context. A PackageManager.NameNotFoundException from
     * CalvoriaConst's constructor surfaces as an UnhandledException at the first injection.
     */
    @Provides @Singleton
    CalvoriaConst provideCalvoriaConst(Context context)
    {
        CalvoriaConst calvoriaConst;

        try {
            calvoriaConst = new CalvoriaConst(context);
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new UnhandledException(e);
        }

        return calvoriaConst;
    }

    /**
     * Not scoped, so each injection point gets a fresh PBEncryptionImpl. It uses the same numeric
     * arguments and algorithm name as provideEncryptor. If the algorithm or its provider cannot be
     * found, the NoSuchAlgorithmException or NoSuchProviderException fails the injection as an
     * UnhandledException.
     */
    @Provides
    PBEncryption providePBEncryption()
    {
        PBEncryption pbEncryption;

        try {
            pbEncryption = new PBEncryptionImpl(2048, 10, "PBEWITHSHA256AND128BITAES-CBC-BC");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new UnhandledException(e);
        }

        return pbEncryption;
    }

    /**
     * Static singleton. The one PasswordGenerator is shared by provideEncryptor and
     * provideKeyStorePasswordManager.
     */
    @Provides @Singleton
    public static PasswordGenerator providePasswordGenerator()
    {
        return new PasswordGeneratorImpl();
    }

    /**
     * Builds the app-wide Encryptor from a password kept in the shared preferences. On first run
     * the key is absent, so a password is generated, saved and used at once. Later runs read the
     * saved value back, so the same password is reused across launches. As a singleton, this
     * read-or-generate step runs once per component.
     */
    @Provides @Singleton
    Encryptor provideEncryptor(PasswordGenerator passwordGenerator, SharedPreferences prefs)
    {
        Encryptor encryptor;

        // A null default lets a missing key be told apart from any stored string.
        String password = prefs.getString(CALVORIA_ENCRYPTOR_PASSWORD_PREFS_NAME, null);

        if (password == null) {
            // A password is only generated while none is stored, so this branch runs once unless
            // the preference is cleared.
            password = passwordGenerator.generatePassword(32);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(CALVORIA_ENCRYPTOR_PASSWORD_PREFS_NAME, password);
            // apply() updates the in-memory preferences immediately and writes to disk
            // asynchronously. The password local is used directly below, so construction does not
            // wait on the write.
            editor.apply();
        }

        try {
            // Same algorithm name and numbers as providePBEncryption. Changing any of them alters
            // this encryptor, so anything already encrypted with it may no longer decrypt.
            encryptor = new PasswordBasedEncryptor(password, 2048, 10, "PBEWITHSHA256AND128BITAES-CBC-BC");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new UnhandledException(e);
        }

        return encryptor;
    }

    /**
     * Wraps the singleton Encryptor, so passphrases go through the same password-based encryptor
     * the settings classes receive.
     */
    @Provides @Singleton
    public static PassphraseEncryptor providePassphraseEncryptor(Encryptor encryptor) {
        return new PassphraseEncryptorImpl(encryptor);
    }

    /**
     * Unscoped: each injection builds a new SystemSettingsImpl, but every one of them shares the
     * singleton SharedPreferences and Encryptor.
     */
    @Provides
    public static SystemSettings provideSystemSettings(SharedPreferences prefs,
            Encryptor encryptor, Context context)
    {
        return new SystemSettingsImpl(prefs, encryptor, context);
    }

    /**
     * Unscoped. provideJavamailSender is a singleton, so the sender keeps the single instance it
     * was given for the life of the component.
     */
    @Provides
    SMTPAccountSettings provideSMTPAccountSettings(SharedPreferences prefs, Encryptor encryptor)
    {
        return new SMTPAccountSettingsImpl(prefs, encryptor);
    }

    /**
     * Receives both the Resources and the Context itself. Unscoped, so the singletons
     * PersonalCertificateManager and OAuthSender each hold a separate AccountSettingsImpl over the
     * same preferences.
     */
    @Provides
    public static AccountSettings provideAccountSettings(SharedPreferences prefs, Encryptor encryptor,
            CalvoriaConst calvoriaConst, Context context)
    {
        return new AccountSettingsImpl(prefs, encryptor, context.getResources(), calvoriaConst, context);
    }

    /**
     * Unscoped settings object over the shared preferences and Encryptor.
     */
    @Provides
    SMIMESettings provideSMIMESettings(SharedPreferences prefs, Encryptor encryptor)
    {
        return new SMIMESettingsImpl(prefs, encryptor);
    }

    /**
     * Singleton, unlike the account-level settings. The key store password manager reaches it only
     * through a Provider.
     */
    @Provides @Singleton
    KeyStoreSettings provideKeyStoreSettings(SharedPreferences prefs, Encryptor encryptor)
    {
        return new KeyStoreSettingsImpl(prefs, encryptor);
    }

    /**
     * Singleton CRL settings. Every CRLDownloader, though unscoped itself, receives this one
     * object.
     */
    @Provides @Singleton
    CRLSettings provideCRLSettings(SharedPreferences prefs, Encryptor encryptor)
    {
        return new CRLSettingsImpl(prefs, encryptor);
    }

    /**
     * Blob storage over the shared ConnectionSource. The CRL store and the LDAP server settings
     * manager both use this single instance. An SQLException from its constructor fails the first
     * injection.
     */
    @Provides @Singleton
    NamedBlobManager provideNamedBlobManager(ConnectionSource connectionSource)
    {
        NamedBlobManager namedBlobManager;

        try {
            namedBlobManager = new NamedBlobManagerImpl(connectionSource);
        }
        catch (SQLException e) {
           throw new UnhandledException(e);
        }

        return namedBlobManager;
    }

    /**
     * Store named "certificates" over the shared ConnectionSource. The binding is unscoped, so
     * KeyAndCertStore, the import task and any other consumers each hold their own
     * X509CertStoreExtImpl object with the same name and connection.
     */
    @Provides @Named("certificates") @Inject
    X509CertStoreExt provideCertificateStore(ConnectionSource connectionSource)
    {
        X509CertStoreExt certificateStore;

        try {
            certificateStore = new X509CertStoreExtImpl("certificates", connectionSource);
        }
        catch (SQLException e) {
            throw new UnhandledException(e);
        }

        return certificateStore;
    }

    @Provides @RootStoreMarker @Named("roots")
    X509CertStoreExt provideRootStore(ConnectionSource connectionSource)
    {
        X509CertStoreExt certificateStore;

        try {
            certificateStore = new X509CertStoreExtImpl("roots", connectionSource);
        }
        catch (SQLException e) {
            throw new UnhandledException(e);
        }

        return certificateStore;
    }

    /**
     * Third store over the same connection, kept apart from the other two by the name "temp".
     */
    @Provides @Named("temp")
    X509CertStoreExt provideTempStore(ConnectionSource connectionSource)
    {
        X509CertStoreExt certificateStore;

        try {
            certificateStore = new X509CertStoreExtImpl("temp", connectionSource);
        }
        catch (SQLException e) {
            throw new UnhandledException(e);
        }

        return certificateStore;
    }

    /**
     * Singleton CRL store named "crls". Unlike the certificate stores, it also takes the
     * NamedBlobManager. The revocation checker, CRL store maintainer and PKI services factory all
     * share this instance.
     */
    @Provides @Singleton
    X509CRLStoreExt provideCRLStore(NamedBlobManager namedBlobManager, ConnectionSource connectionSource)
    {
        X509CRLStoreExt crlStore;

        try {
            crlStore = new X509CRLStoreExtImpl("crls", namedBlobManager, connectionSource);
        }
        catch (SQLException e) {
            throw new UnhandledException(e);
        }

        return crlStore;
    }

    /**
     * Requires the "calvoria" provider that configure() registers. The key store is loaded once from
     * the "keys" data and then kept as a singleton, so a load failure surfaces at the first
     * injection.
     */
    @Provides @Singleton
    KeyStore provideKeyStore(ConnectionSource connectionSource,
            PBEncryption pbEncryption)
    {
        KeyStore keyStore;

        try {
            // Asks for the "DatabaseKeyStore" type from the provider named "calvoria". If
            // configure() had not registered that provider, NoSuchProviderException would be
            // rethrown unchecked here.
            keyStore = KeyStore.getInstance("DatabaseKeyStore", "calvoria");
        }
        catch (KeyStoreException | NoSuchProviderException e) {
            throw new UnhandledException(e);
        }

        // The "keys" name selects which key data is loaded over the shared ConnectionSource. The
        // PBEncryption passed in is the fresh, unscoped one injected into this call.
        DatabaseKeyStoreLoadStoreParameter param = new DatabaseKeyStoreLoadStoreParameter(
                "keys", connectionSource, pbEncryption);

        try {
            keyStore.load(param);
        }
        catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new UnhandledException(e);
        }

        return keyStore;
    }

    @Provides @Singleton
    KeyAndCertStore provideKeyAndCertStore(@Named("certificates") X509CertStoreExt certificateStore,
            KeyStore keyStore, PasswordProvider passwordProvider)
    {
        return new KeyAndCertStoreImpl(certificateStore, keyStore, passwordProvider);
    }

    /**
     * Builds trust anchors from the roots store. DateUtils.MILLIS_PER_MINUTE, which is 60000 ms,
     * is passed as the builder's second argument.
     */
    @Provides @Singleton
    TrustAnchorBuilder provideTrustAnchorBuilder(@Named("roots") X509CertStoreExt rootStore)
    {
        // Declared final so the anonymous listener below can capture it.
        final TrustAnchorBuilder trustAnchorBuilder =
                new CertStoreTrustAnchorBuilder(rootStore, DateUtils.MILLIS_PER_MINUTE);

        // Any change reported by this roots store object calls refresh() on the builder. The
        // listener is attached to the store instance injected here.
        rootStore.setStoreEventListener(new X509StoreEventListener() {
            @Override
            public void onChange() {
                trustAnchorBuilder.refresh();
            }
        });

        return trustAnchorBuilder;
    }

    /**
     * Combines the trust anchor builder with the KeyAndCertStore. The same factory is shared by
     * CRL path building, the PKI services factory and the key-and-certificate workflow.
     */
    @Provides @Singleton
    CertificatePathBuilderFactory provideCertificatePathBuilderFactory(
            TrustAnchorBuilder trustAnchorBuilder, KeyAndCertStore keyAndCertStore)
    {
        return new DefaultCertificatePathBuilderFactory(trustAnchorBuilder, keyAndCertStore);
    }

    /**
     * Singleton over the shared CRL store, handed to both the validator factory and the PKI
     * services factory.
     */
    @Provides @Singleton
    RevocationChecker provideRevocationChecker(X509CRLStoreExt crlStore)
    {
        /*
         * Checks revocation against the stored CRLs
         */
        return new PKIXRevocationChecker(crlStore);
    }

    /**
     * CTL manager over the same ConnectionSource. provideCTL and the validator factory both use
     * it.
     */
    @Provides @Singleton
    CTLManager provideCTLManager(ConnectionSource connectionSource)
    {
        return new CTLManagerImpl(connectionSource);
    }

    /**
     * Exposes the CTL named "global" as a singleton. A CTLException from the lookup fails the
     * first injection.
     */
    @Provides @Singleton
    CTL provideCTL(CTLManager ctlManager)
    {
        CTL ctl;

        try {
            ctl = ctlManager.getCTL("global");
        }
        catch (CTLException e) {
            throw new UnhandledException(e);
        }

        return ctl;
    }

    /**
     * Returns the S/MIME-specific subtype under the general factory type. Its constructor may
     * throw CTLException, which is rethrown unchecked. PersonalCertificateManager and the PKI
     * services factory share this instance.
     */
    @Provides @Singleton
    PKITrustCheckCertificateValidatorFactory providePKITrustCheckCertificateValidatorFactory(
            CertificatePathBuilderFactory certificatePathBuilderFactory,
            RevocationChecker revocationChecker, CTLManager ctlManager)
    {
        try {
            return new PKISMIMETrustCheckCertificateValidatorFactory(
                    certificatePathBuilderFactory, revocationChecker, ctlManager);
        }
        catch (CTLException e) {
            throw new UnhandledException(e);
        }
    }

    /**
     * CRL path building reuses the shared certificate path builder factory.
     */
    @Provides @Singleton
    CRLPathBuilderFactory provideCRLPathBuilderFactory(CertificatePathBuilderFactory certificatePathBuilderFactory) {
        return new DefaultCRLPathBuilderFactory(certificatePathBuilderFactory);
    }

    /**
     * Central factory that gathers the stores, trust anchor builder, revocation checker,
     * Encryptor, both path builder factories and the validator factory. Two singletons below call
     * createPKISecurityServices() on it once, when they are built, and keep the result.
     */
    @Provides @Singleton
    PKISecurityServicesFactory providePKISecurityServicesFactory(KeyAndCertStore keyAndCertStore,
            @Named("roots") X509CertStoreExt rootCertStore, X509CRLStoreExt crlStore,
            TrustAnchorBuilder trustAnchorBuilder, RevocationChecker revocationChecker,
            Encryptor encryptor, CertificatePathBuilderFactory certificatePathBuilderFactory,
            CRLPathBuilderFactory crlPathBuilderFactory,
            PKITrustCheckCertificateValidatorFactory certificateValidatorFactory)
    {
        return new DefaultPKISecurityServicesFactory(keyAndCertStore, rootCertStore, crlStore,
                trustAnchorBuilder, revocationChecker, encryptor, certificatePathBuilderFactory,
                crlPathBuilderFactory, certificateValidatorFactory);
    }

    /**
     * Key-and-certificate workflow over the shared KeyAndCertStore and path builder factory. The
     * S/MIME message handler is handed this same instance.
     */
    @Provides @Singleton
    KeyAndCertificateWorkflow provideKeyAndCertificateWorkflow(KeyAndCertStore keyAndCertStore,
            CertificatePathBuilderFactory certificatePathBuilderFactory)
    {
        return new KeyAndCertificateWorkflowImpl(keyAndCertStore, certificatePathBuilderFactory);
    }

    /**
     * Certificate workflow bound to its own roots store object.
     */
    @Provides @Singleton
    CertificateWorkflow provideCertificateWorkflow(@Named("roots") X509CertStoreExt rootStore)
    {
        return new CertificateWorkflowImpl(rootStore);
    }

    /**
     * Maintainer over the shared CRL store. It reaches CRL updating only through the updater
     * parameters builder.
     */
    @Provides @Singleton
    CRLStoreMaintainer provideCRLStoreMaintainer(X509CRLStoreExt crlStore,
            CRLPathBuilderFactory crlPathBuilderFactory)
    {
        return new CRLStoreMaintainerImpl(crlStore, crlPathBuilderFactory);
    }

    /**
     * One ScheduledThreadPoolExecutor with a core pool size of 5, shared by every CRLDownloader.
     */
    @Provides @Singleton
    ScheduledExecutorService provideScheduledExecutorService()
    {
        return new ScheduledThreadPoolExecutor(5);
    }

    /**
     * Unscoped: each injection builds a new downloader over the shared executor and CRL settings.
     */
    @Provides
    CRLDownloader provideCRLDownloader(ScheduledExecutorService scheduledExecutorService,
            CRLSettings crlSettings)
    {
        return new CRLDownloaderImpl(scheduledExecutorService, crlSettings);
    }

    @Provides @Singleton
    CRLStoreUpdaterParametersBuilder provideCRLStoreUpdaterParametersBuilder(
            PKISecurityServicesFactory pkiSecurityServicesFactory, CRLDownloader crlDownloader,
            CRLStoreMaintainer crlStoreMaintainer)
    {
        // createPKISecurityServices() runs here once, when this singleton is first built, so the
        // updater parameters keep that one services object.
        return new DefaultCRLStoreUpdaterParametersBuilder(pkiSecurityServicesFactory.createPKISecurityServices(),
                crlDownloader, crlStoreMaintainer);
    }

    /**
     * The parameters are created once, when the updater is built. A CRLStoreException from that
     * step fails the first injection.
     */
    @Provides @Singleton
    CRLStoreUpdater provideCRLStoreUpdater(CRLStoreUpdaterParametersBuilder crlStoreUpdaterParametersBuilder)
    {
        try {
            return new CRLStoreUpdaterImpl(crlStoreUpdaterParametersBuilder.createCRLStoreUpdaterParameters());
        }
        catch(CRLStoreException e) {
            throw new UnhandledException(e);
        }
    }

    @Provides @Singleton
    EncryptionCertificateSelector provideEncryptionCertificateSelector(
            PKISecurityServicesFactory pkiSecurityServicesFactory)
    {
        // Gets its own services object from createPKISecurityServices(), obtained once at
        // construction.
        return new EncryptionCertificateSelector(pkiSecurityServicesFactory.createPKISecurityServices(),
                Expired.ALLOWED, MissingKeyAlias.ALLOWED);
    }

    /**
     * Singleton tying account settings to the PKI services factory, the shared validator factory
     * and the KeyAndCertStore. Because AccountSettings is unscoped, it keeps the one settings
     * instance it was built with.
     */
    @Provides @Singleton
    PersonalCertificateManager providePersonalCertificateManager(
            AccountSettings accountSettings, PKISecurityServicesFactory pkiSecurityServicesFactory,
            PKITrustCheckCertificateValidatorFactory certificateValidatorFactory,
            KeyAndCertStore keyAndCertStore)
    {
        return new PersonalCertificateManager(accountSettings, pkiSecurityServicesFactory,
                certificateValidatorFactory, keyAndCertStore);
    }

    /**
     * Singleton random source. Construction can fail with NoSuchAlgorithmException or
     * NoSuchProviderException, which surfaces as UnhandledException.
     */
    @Provides @Singleton
    RandomGenerator provideRandomGenerator()
    {
        RandomGenerator randomGenerator;

        try {
            randomGenerator = new RandomGeneratorImpl();
        }
        catch(NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new UnhandledException(e);
        }

        return randomGenerator;
    }

    /**
     * One ID generator, seeded from the shared RandomGenerator and used by both the cache
     * directory manager and the message cache.
     */
    @Provides @Singleton
    IDGenerator provideIDGenerator(RandomGenerator randomGenerator)
    {
        return new UniqueIDGenerator(randomGenerator, 16);
    }

    @Provides @Singleton
    CacheDirManager provideCacheDirManager(Context context, IDGenerator idGenerator)
    {
        // Cache directories live under the system cache directory that CacheUtils derives from the
        // Context.
        return new CacheDirManagerImpl(CacheUtils.getSystemCacheDir(context), idGenerator);
    }

    /**
     * The message cache uses the same IDGenerator as the directory manager it is given.
     */
    @Provides @Singleton
    MessageCache provideMessageCache(Context context, CacheDirManager cacheDirManager,
            IDGenerator idGenerator)
    {
        return new MessageCacheImpl(context, cacheDirManager, idGenerator);
    }

    /**
     * Handlers are added with the RFC822 handler first and the S/MIME handler second. Only the
     * S/MIME handler needs the PKI services factory and the key-and-certificate workflow.
     */
    @Provides @Singleton
    MessageHandlerChain provideMessageHandlerChain(PKISecurityServicesFactory pkiSecurityServicesFactory,
            KeyAndCertificateWorkflow keyAndCertificateWorkflow)
    {
        MessageHandlerChain messageHandlerChain = new MessageHandlerChainImpl();

        messageHandlerChain.addMessageHandler(new RFC822MessageHandler());
        messageHandlerChain.addMessageHandler(new SMIMEMessageHandler(pkiSecurityServicesFactory,
                keyAndCertificateWorkflow));

        return messageHandlerChain;
    }

    @Provides @Singleton
    MailResolver provideMailResolver(Context context)
    {
        final ContentResolver contentResolver = context.getContentResolver();

        // Four resolvers are registered in a fixed order. The first three read content through the
        // ContentResolver, and StandardMailResolver, which takes none, is added last.
        MailResolverChain mailResolverChain = new MailResolverChain();

        mailResolverChain.addResolver(new ComposeWithMimeMessageMailResolver(contentResolver));
        mailResolverChain.addResolver(new PKCS7MailResolver(contentResolver));
        mailResolverChain.addResolver(new EMLMailResolver(contentResolver));
        mailResolverChain.addResolver(new StandardMailResolver());

        return mailResolverChain;
    }

    /**
     * Same ContentResolver that provideMailResolver and provideContactsManager fetch from the
     * Context directly. IntentBuilder receives it through this binding.
     */
    @Provides @Singleton
    ContentResolver contentResolver(Context context)
    {
        return context.getContentResolver();
    }

    @Provides @Singleton
    InputMethodManager inputMethodManager(Context context) {
        // The cast is needed because getSystemService returns Object. INPUT_METHOD_SERVICE yields
        // an InputMethodManager.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Provides @Singleton
    CacheCleaner provideCacheCleaner(Context context)
    {
        return new CacheCleaner(context);
    }

    @Provides @Singleton
    MemoryCleanerBroadcaster provideMemoryCleanerBroadcaster(Context context)
    {
        return new MemoryCleanerBroadcaster(context);
    }

    /**
     * Takes a Provider rather than KeyStoreSettings itself, so the settings singleton is not
     * created while this manager is built. It is created only at the manager's first get(), unless
     * some other consumer has requested it already.
     */
    @Provides @Singleton
    KeyStorePasswordManager provideKeyStorePasswordManager(
            Provider<KeyStoreSettings> keyStoreSettingsProvider, PBEncryption pbEncryption,
            PasswordGenerator passwordGenerator)
    {
        return new KeyStorePasswordManagerImpl(keyStoreSettingsProvider, pbEncryption, passwordGenerator);
    }

    /**
     * Contacts access goes through the application's ContentResolver.
     */
    @Provides @Singleton
    ContactsManager provideContactsManager(Context context)
    {
        return new ContactsManagerImpl(context.getContentResolver());
    }

    /**
     * Starting the import is a side effect of provision. execute() runs the first time anything
     * injects this task, and later injections get the same, already started task. If nothing
     * injects it, the import is never started.
     */
    @Provides @Singleton
    ImportStockCertificatesTask provideImportStockCertificatesTask(Context context,
            @Named("certificates") X509CertStoreExt certificateStore,
            @Named("roots") X509CertStoreExt rootStore, TransactionManager transactionManager)
    {
        final ImportStockCertificatesTask task = new ImportStockCertificatesTask(context,
                certificateStore, rootStore, transactionManager);

        task.execute();

        return task;
    }

    /**
     * Same pattern as the import task: execute() runs inside the provider, once per component, at
     * the first injection. It receives the singleton LDAP settings manager built from the
     * NamedBlobManager.
     */
    @Provides @Singleton
    AddDefaultLDAPServersTask provideAddDefaultLDAPServersTask(LDAPServerSettingsManager settingsManager,
            TransactionManager transactionManager)
    {
        final AddDefaultLDAPServersTask task = new AddDefaultLDAPServersTask(settingsManager,
                transactionManager);

        task.execute();

        return task;
    }

    /**
     * LDAP server settings are kept through the shared NamedBlobManager.
     */
    @Provides @Singleton
    LDAPServerSettingsManager provideLDAPServerSettingsManager(NamedBlobManager namedBlobManager)
    {
        return new LDAPServerSettingsManagerImpl(namedBlobManager);
    }

    /**
     * Singleton serial number generator. Algorithm or provider lookup failures surface as
     * UnhandledException.
     */
    @Provides @Singleton
    SerialNumberGenerator provideSerialNumberGenerator()
    {
        SerialNumberGenerator serialNumberGenerator;

        try {
            serialNumberGenerator = new StandardSerialNumberGenerator();
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new UnhandledException(e);
        }

        return serialNumberGenerator;
    }

    @Provides @Singleton
    MimeTypes provideMimeTypes(Context context)
    {
        try {
            // Parses the raw resource R.raw.mimetypes once. An IOException or
            // MimeMediaTypeException fails the first injection.
            return MimeTypesFactory.create(context.getResources().openRawResource(R.raw.mimetypes));
        }
        catch (IOException | MimeMediaTypeException e) {
            throw new UnhandledException(e);
        }
    }

    /**
     * IntentBuilder combines the shared ContentResolver with the parsed MIME types.
     */
    @Provides @Singleton
    IntentBuilder provideIntentBuilder(ContentResolver contentResolver, MimeTypes mimeTypes)
    {
        return new IntentBuilder(contentResolver, mimeTypes);
    }

    /**
     * Replaces ORMLite's default helper factory so that OpenHelperManager.getHelper builds a
     * DatabaseHelper. The cast in databaseHelperProvider relies on this factory being in place.
     */
    private void initializeORMLite()
    {
        /*
         * Setup ORMLite to use the android implementation of DatabaseHelper
         * instead of the default.
         */
        OpenHelperManager.setOpenHelperFactory(new OpenHelperManager.SqliteOpenHelperFactory() {
            @Override
            public DatabaseHelper getHelper(Context context) {
                // A new DatabaseHelper is created each time ORMLite asks the factory.
                // OpenHelperManager itself decides when that happens.
                return new DatabaseHelper(context);
            }
        });
    }

    @Provides @Singleton
    OrmLiteSqliteOpenHelper openHelper(Context context)
    {
        // OpenHelperManager keeps one helper for the process and counts each getHelper call as a
        // user. So this binding and databaseHelperProvider receive the same helper object.
        return OpenHelperManager.getHelper(context);
    }

    @Provides @Singleton
    DatabaseHelper databaseHelperProvider(Context context)
    {
        // The cast succeeds because initializeORMLite installed a factory that creates
        // DatabaseHelper.
        return (DatabaseHelper) OpenHelperManager.getHelper(context);
    }

    @Provides @Singleton
    ConnectionSource connectionSource(OrmLiteSqliteOpenHelper openHelper)
    {
        // The one ConnectionSource behind every store, the blob manager, the CTL manager and the
        // key store in this module.
        return openHelper.getConnectionSource();
    }

    @Provides @Singleton
    TransactionManager transactionManager(OrmLiteSqliteOpenHelper openHelper)
    {
        // Transaction manager over the same connection source. The two startup tasks run their
        // work through it.
        return new TransactionManager(openHelper.getConnectionSource());
    }

    @Provides @Singleton
    LayoutInflater layoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * The OAuth sender keeps the single AccountSettings instance it receives.
     */
    @Provides @Singleton
    OAuthSender provideOAuthSender(AccountSettings accountSettings)
    {
        return new OAuthSenderImpl(accountSettings);
    }

    @Provides @Singleton
    JavamailSender provideJavamailSender(SMTPAccountSettings smtpAccountSettings)
    {
        return new JavamailSenderImpl(smtpAccountSettings) {};
    }

    @Provides @Singleton
    LogManager provideLogManager(Context context) {
        return new LogManagerImpl(context, "ciphermail.log");
    }

    /**
     * Runs from the constructor. A subclass that overrides it must call super.configure(), because
     * provideKeyStore and the cast in databaseHelperProvider depend on both setup steps. An
     * override also runs before the subclass's own fields are initialized.
     */
    protected void configure()
    {
        CalvoriaProvider.initialize();

        initializeORMLite();
    }

    @Provides @Singleton
    Context context(@ApplicationContext Context context) {
        return context;
    }
}
