package com.calvoria.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

            while (next != null && !next.getComponent().getClassName().equals(activityClass.getName())) {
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

    private static X509Certificate certificate(String name, String email, java.security.PublicKey publicKey,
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
    public static android.view.MenuItem clickContextMenuItem(Activity activity, int position, int itemId)
    {
        ListView list = activity.findViewById(R.id.list);

        shadowOf(Looper.getMainLooper()).idle();

        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));

        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();

        for (int i = 0; i < menu.getListView().getCount(); i++)
        {
            android.view.MenuItem item = (android.view.MenuItem) menu.getListView().getItemAtPosition(i);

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
                com.calvoria.android.application.activity.CreateKeyAndCertificateActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.createKeyName)).setText(email);
        ((android.widget.CheckBox) activity.findViewById(R.id.createKeySetAsSigning)).setChecked(true);

        activity.findViewById(R.id.createKeyCreateButton).performClick();

        answerPassphrase(passphrase);

        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }
}
