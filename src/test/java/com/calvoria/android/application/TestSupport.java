package com.calvoria.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.CertificateViewActivity;
import com.calvoria.android.application.activity.CreateKeyAndCertificateActivity;
import com.calvoria.android.application.activity.ViewMessageActivity;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog;
import com.calvoria.android.common.security.certstore.X509CertStoreExtImpl;

import com.android.org.conscrypt.JSSEProvider;
import com.android.org.conscrypt.TrustedCertificateStore;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: waiting for the app's background tasks, answering the key store
 * passphrase prompt, and certificates made for a test.
 */
public final class TestSupport
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    private TestSupport() {
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds. The app's tasks run call() on a background
     * thread and post their results to the main looper.
     */
    public static void await(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;

        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();

            if (condition.getAsBoolean()) {
                return;
            }

            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }

            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits for the next activity that the app starts from anywhere (an activity, or the
     * application for the passphrase prompt) and returns its intent.
     */
    public static Intent awaitStartedActivity(Class<?> activityClass)
    {
        Intent[] started = new Intent[1];

        await(() -> {
            Intent next = shadowOf(application()).getNextStartedActivity();

            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getClassName().equals(activityClass.getName()))) {
                next = shadowOf(application()).getNextStartedActivity();
            }

            started[0] = next;

            return next != null;
        });

        return started[0];
    }

    /**
     * Answers the key store passphrase prompt as a person would: the dialog is opened with the
     * intent that the app started, the passphrase typed (twice when a new one is chosen) and OK
     * pressed. The dialog broadcasts the passphrase to the waiting task.
     */
    public static void answerPassphrase(String passphrase)
    {
        Intent intent = awaitStartedActivity(NewTaskKeyStorePassphraseDialog.class);

        Activity dialog = Robolectric.buildActivity(NewTaskKeyStorePassphraseDialog.class, intent).setup().get();

        boolean newPassphrase = "NEW".equals(intent.getStringExtra("mode"));

        if (newPassphrase)
        {
            ((EditText) dialog.findViewById(R.id.keystorePassphraseNew)).setText(passphrase);
            ((EditText) dialog.findViewById(R.id.keystorePassphraseRepeat)).setText(passphrase);
        }
        else {
            ((EditText) dialog.findViewById(R.id.keystorePassphraseCurrent)).setText(passphrase);
        }

        dialog.findViewById(R.id.keystorePassphraseOKButton).performClick();

        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app as a person starts it: the launcher intent, resolved by the package manager, opens
     * the main activity through the app's component.
     */
    public static Calvoria launcher()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application().getPackageName());

        ResolveInfo main = application().getPackageManager().resolveActivity(launcher, 0);

        launcher.setClassName(main.activityInfo.packageName, main.activityInfo.name);

        return Robolectric.buildActivity(Calvoria.class, launcher).setup().get();
    }

    /**
     * Taps a row of a list screen (the app's lists have the id R.id.list).
     */
    public static void clickRow(Activity activity, int position)
    {
        ListView list = activity.findViewById(R.id.list);

        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /**
     * Opens the activity that the app started last of the given class, with the intent it
     * started it with.
     */
    public static <T extends Activity> T openStarted(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass, awaitStartedActivity(activityClass)).setup().get();
    }

    public static KeyPair keyPair() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);

        return generator.generateKeyPair();
    }

    /**
     * A root (CA) certificate, self-signed.
     */
    public static X509Certificate root(String name, KeyPair keyPair) throws Exception {
        return certificate(name, null, keyPair.getPublic(), new X500Name(name), keyPair.getPrivate(), true, -1, 3650);
    }

    /**
     * A certificate for email, issued by the given issuer.
     */
    public static X509Certificate issue(String name, String email, KeyPair subject, X509Certificate issuer,
            PrivateKey issuerKey, int daysFrom, int daysTo) throws Exception
    {
        return certificate(name, email, subject.getPublic(), X500Name.getInstance(
                issuer.getSubjectX500Principal().getEncoded()), issuerKey, false, daysFrom, daysTo);
    }

    private static X509Certificate certificate(String name, String email, PublicKey publicKey,
            X500Name issuer, PrivateKey issuerKey, boolean ca, int daysFrom, int daysTo) throws Exception
    {
        long now = System.currentTimeMillis();

        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(now).add(BigInteger.valueOf(name.hashCode() & 0xffff)),
                new Date(now + daysFrom * DAY), new Date(now + daysTo * DAY), new X500Name(name), publicKey);

        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));

        if (ca) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        }
        else {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature |
                    KeyUsage.keyEncipherment));
        }

        if (email != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(
                    new GeneralName(GeneralName.rfc822Name, email)));
        }

        return new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256WithRSA").build(issuerKey)));
    }

    public static void assertStarted(Class<?> activityClass, Intent intent)
    {
        assertNotNull("nothing was started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    /**
     * Long-presses a row of a list screen (R.id.list) and, in the context menu that opens, taps the
     * item with the given id. Returns the item, or null when the menu does not show it; a disabled
     * item is returned without being tapped.
     */
    public static MenuItem clickContextMenuItem(Activity activity, int position, int itemId)
    {
        ListView list = activity.findViewById(R.id.list);

        shadowOf(Looper.getMainLooper()).idle();

        // Scrolls the row into view, as a person would before pressing it.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());

        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();

        for (int i = 0; i < menu.getListView().getCount(); i++)
        {
            MenuItem item = (MenuItem) menu.getListView().getItemAtPosition(i);

            if (item.getItemId() == itemId)
            {
                if (item.isEnabled()) {
                    shadowOf(menu).clickOnItem(i);
                }

                menu.dismiss();
                shadowOf(Looper.getMainLooper()).idle();

                return item;
            }
        }

        menu.dismiss();

        return null;
    }

    /**
     * Makes the user's own key and certificate as the app does: the create-key screen, with the
     * certificate set as the account's signer, and the new key store passphrase answered.
     */
    public static void createOwnKey(String email, String passphrase)
    {
        Activity activity = Robolectric.buildActivity(
                CreateKeyAndCertificateActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.createKeyName)).setText(email);
        ((EditText) activity.findViewById(R.id.createKeyDaysValid)).setText("365");
        ((CheckBox) activity.findViewById(R.id.createKeySetAsSigning)).setChecked(true);

        activity.findViewById(R.id.createKeyCreateButton).performClick();

        answerPassphrase(passphrase);

        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }

    /**
     * Opens "Certificates & Keys" from the launcher, as a person does.
     */
    public static CertificateViewActivity openCertificateList()
    {
        clickRow(launcher(), 1);

        return openStarted(CertificateViewActivity.class);
    }

    /**
     * Answers the file picker that the activity has just started with the given file, and returns
     * the picker's intent.
     */
    public static Intent pick(Activity activity, Uri file)
    {
        Intent picker = shadowOf(application()).getNextStartedActivity();

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        return picker;
    }

    /**
     * A file of the test in the app's cache directory, as a file:// URI.
     */
    public static Uri testFile(String name, byte[] content) throws IOException
    {
        File file = new File(application().getCacheDir(), name);

        Files.write(file.toPath(), content);

        return Uri.fromFile(file);
    }

    /**
     * A PKCS#12 file with one key entry: the key with its certificate chain, under the password.
     */
    public static Uri writePfx(String name, PrivateKey key, String password, X509Certificate... chain)
            throws Exception
    {
        KeyStore pfx = KeyStore.getInstance("PKCS12");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        pfx.load(null, null);
        pfx.setKeyEntry("key", key, password.toCharArray(), chain);
        pfx.store(bytes, password.toCharArray());

        return testFile(name, bytes.toByteArray());
    }

    /**
     * The message of the alert dialog shown last, or null.
     */
    public static String alertMessage()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Puts certificates into one of the app's stores ("certificates", "roots" or "temp") in its
     * database, as the starting point of a test. Call it after the app has started.
     */
    public static void storeCertificates(String store, X509Certificate... certificates) throws Exception
    {
        awaitStockRoots();

        mitm.common.security.certstore.X509CertStoreExt certStore = certStore(store);

        for (X509Certificate certificate : certificates) {
            certStore.addCertificate(certificate);
        }
    }

    private static mitm.common.security.certstore.X509CertStoreExt certStore(String store) throws Exception
    {
        return new X509CertStoreExtImpl(store,
                OpenHelperManager.getHelper(application()).getConnectionSource());
    }

    /**
     * The app's first start imports its stock root certificates (res/raw/roots) in the background
     * when both stores are empty. Waits for that, so that a test's own store changes do not race
     * with it, and returns the number of roots it imported.
     */
    public static int awaitStockRoots() throws Exception
    {
        mitm.common.security.certstore.X509CertStoreExt roots = certStore("roots");

        await(() -> {
            try {
                return roots.size() > 0;
            }
            catch (CertStoreException e) {
                throw new IllegalStateException(e);
            }
        });

        return roots.size();
    }

    /**
     * The app's process-wide state outlives the test's application: ORMLite keeps the database
     * helper, and the screens keep the message cache, in static fields. Without this (in an @After)
     * the next test of the JVM works on this test's database and cache.
     */
    public static void closeDatabase()
    {
        try {
            while (true) {
                OpenHelperManager.release();
            }
        }
        catch (IllegalStateException e) {
            // Released below zero: at zero the helper was closed and dropped.
        }

        // The message cache that the screens hand to the message cache provider is the test's own.
        try {
            for (Class<?> screen : new Class<?>[] {Calvoria.class, ViewMessageActivity.class})
            {
                Field cache = screen.getDeclaredField("staticMessageCache");
                cache.setAccessible(true);
                cache.set(null, null);
            }
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An LDAP directory on 127.0.0.1 at a free port: the base entry dc=example,dc=com and the given
     * entries. The test shuts it down.
     */
    public static InMemoryDirectoryServer ldapServer(
            Entry... entries) throws Exception
    {
        InMemoryDirectoryServerConfig config =
                new InMemoryDirectoryServerConfig("dc=example,dc=com");

        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
                "ldap", InetAddress.getByName("127.0.0.1"), 0, null));

        InMemoryDirectoryServer server =
                new InMemoryDirectoryServer(config);

        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");

        for (Entry entry : entries) {
            server.add(entry);
        }

        server.startListening();

        return server;
    }

    /**
     * An intermediate (CA) certificate, issued by the given issuer.
     */
    public static X509Certificate intermediate(String name, KeyPair subject, X509Certificate issuer,
            PrivateKey issuerKey) throws Exception
    {
        return certificate(name, null, subject.getPublic(), X500Name.getInstance(
                issuer.getSubjectX500Principal().getEncoded()), issuerKey, true, -1, 3650);
    }

    /**
     * A CRL of the issuer, made a minute ago, that revokes the given certificates.
     */
    public static X509CRL crl(X509Certificate issuer, PrivateKey issuerKey,
            X509Certificate... revoked) throws Exception
    {
        Date made = new Date(System.currentTimeMillis() - 60000);

        X509v2CRLBuilder builder =
                new JcaX509v2CRLBuilder(issuer, made);

        builder.setNextUpdate(new Date(made.getTime() + 7 * DAY));
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));

        for (X509Certificate certificate : revoked) {
            builder.addCRLEntry(certificate.getSerialNumber(), made, CRLReason.keyCompromise);
        }

        return new JcaX509CRLConverter().getCRL(builder.build(
                new JcaContentSignerBuilder("SHA256WithRSA").build(issuerKey)));
    }

    /**
     * Forgets the activities started so far, among them the contacts permission request, which
     * has no component for awaitStartedActivity.
     */
    public static void clearStartedActivities()
    {
        while (shadowOf(application()).getNextStartedActivity() != null) {
            // next
        }
    }

    /**
     * The system's CA store as Android has it: the platform's provider of "AndroidCAStore" (which
     * Robolectric does not install) over a key chain directory with the given CAs as user-added
     * ones. A test that calls it removes the provider "HarmonyJSSE" when it ends.
     */
    public static void systemCAStore(X509Certificate... cas) throws Exception
    {
        File keychain = Files.createTempDirectory("keychain").toFile();

        new File(keychain, "cacerts-added").mkdirs();

        for (int i = 0; i < cas.length; i++) {
            Files.write(new File(keychain, "cacerts-added/" + i + ".0").toPath(), cas[i].getEncoded());
        }

        Security.addProvider(new JSSEProvider());
        TrustedCertificateStore.setDefaultUserDirectory(keychain);
    }

    /**
     * GreenMail (SMTP) on 127.0.0.1 at a free port, started; the test stops it. Its Jakarta
     * activation would load the S/MIME content handlers of BouncyCastle's mail jar (written for
     * javax.activation) and drop the message, so the S/MIME types get Jakarta's own handlers.
     */
    public static GreenMail smtpServer()
    {
        MailcapCommandMap mailcap =
                (MailcapCommandMap) CommandMap.getDefaultCommandMap();

        mailcap.addMailcap("multipart/signed;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
        mailcap.addMailcap("application/pkcs7-mime;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
        mailcap.addMailcap("application/pkcs7-signature;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");

        GreenMail greenMail = new GreenMail(
                new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());

        greenMail.start();

        return greenMail;
    }

    /**
     * The app's settings as it stores them: the SharedPreferences file "default".
     */
    public static SharedPreferences prefs() {
        return application().getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    /**
     * Checks that the part is clear signed (the app's default) by the given certificate with a
     * signature that verifies, and returns the signed content.
     */
    public static MimePart verified(MimePart part, X509Certificate signer) throws Exception
    {
        SMIMESigned signed = new SMIMESigned(new MimeMultipart(part.getDataHandler().getDataSource()));

        assertTrue(signed.getSignerInfos().get(new JcaSignerId(signer)).verify(
                new JcaSimpleSignerInfoVerifierBuilder().build(signer)));

        return signed.getContent();
    }
}
