/*
 * Drives the first-run setup wizard end to end under Robolectric, page by page, by clicking each
 * page's buttons and opening the activity the previous page started. The private helpers launch
 * the app, dismiss the intro to reach the account page, and finish the wizard. Each test then
 * checks the shared preferences and the list screens that the chosen branch filled. One test
 * covers the manual SMTP branch with a generated key, one the Gmail branch with the key and root
 * pages skipped, and one shows that leaving the wizard on its first page brings it back at the
 * next launch.
 */
package com.calvoria.android.application.wizard;

import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.systemCAStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.CertificateViewActivity;
import com.calvoria.android.application.activity.IntroActivity;
import com.calvoria.android.application.activity.LDAPServerSettingsListActivity;
import com.calvoria.android.application.activity.SMTPAccountSettingsActivity;
import com.calvoria.android.application.activity.SettingsActivity;
import com.calvoria.android.common.directory.LDAPServerSettings;

import java.security.Security;
import java.security.cert.X509Certificate;

import mitm.common.security.certstore.X509CertStoreEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest
{
    /**
     * Security providers are process-wide, so the provider is removed after each test to keep it
     * out of the next one; removing a provider that is absent does nothing.
     */
    @After
    public void closeDatabase()
    {
        Security.removeProvider("HarmonyJSSE");
        TestSupport.closeDatabase();
    }


    /**
     * The first launch: intro, then the wizard page after page.
     */
    private static AccountWizardActivity openAccountPage()
    {
        Calvoria calvoria = launcher();

        // Cancelling the intro is what makes the launcher move on to the first wizard page, which
        // the next line opens.
        shadowOf(calvoria).receiveResult(awaitStartedActivity(IntroActivity.class), Activity.RESULT_CANCELED, null);

        openStarted(StartWizardActivity.class).buttonPanel.getNextButton().performClick();

        return openStarted(AccountWizardActivity.class);
    }

    private static void finish()
    {
        // Next on the finish page is the step that marks the wizard as finished and stores the
        // install date; both are checked below.
        openStarted(FinishWizardActivity.class).buttonPanel.getNextButton().performClick();

        assertTrue(prefs().getBoolean(Calvoria.WIZARD_FINISHED, false));
        assertNotNull(prefs().getString("system.installDate", null));
    }

    private static int rows(Activity activity)
    {
        // Counts the rows the adapter holds, not the rows on screen, so rows that are not laid out
        // still count.
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void smtpBranchStoresAccountKeyRootsAndDefaultLdapServer() throws Exception
    {
        // Installed as a system root, so the import page has a known certificate whose presence in
        // the ROOT store can be checked at the end.
        X509Certificate systemRoot = root("CN=System Root", keyPair());

        systemCAStore(systemRoot);

        AccountWizardActivity account = openAccountPage();

        account.senderEdit.setText("alice@example.com");
        account.buttonPanel.getNextButton().performClick();

        // A sender without a Google account leads to the SMTP account page.
        SMTPAccountWizardActivity smtp = openStarted(SMTPAccountWizardActivity.class);
        smtp.manualSetupButton.performClick();

        Intent manual = awaitStartedActivity(SMTPAccountSettingsActivity.class);
        // Robolectric only records a started intent, so the settings screen is built from that
        // intent by hand.
        Activity smtpSettings = Robolectric.buildActivity(SMTPAccountSettingsActivity.class, manual).setup().get();

        ((EditText) smtpSettings.findViewById(R.id.smtpAccountSettingsHost)).setText("127.0.0.1");
        ((EditText) smtpSettings.findViewById(R.id.smtpAccountSettingsPort)).setText("2525");
        // Saving writes host and port to the preferences that are asserted after the wizard ends.
        smtpSettings.findViewById(R.id.save_button).performClick();

        // The SMTP page goes on to the certificate page even with a cancelled result, because the
        // settings were already saved.
        shadowOf(smtp).receiveResult(manual, Activity.RESULT_CANCELED, null);

        openStarted(CertificateWizardActivity.class).buttonPanel.getNextButton().performClick();

        GenerateCertificateWizardActivity generate = openStarted(GenerateCertificateWizardActivity.class);

        // The key page is prefilled with the sender entered on the account page.
        assertEquals("alice@example.com", ((EditText) generate.findViewById(R.id.createKeyEmail)).getText().toString());
        ((EditText) generate.findViewById(R.id.createKeyName)).setText("Alice");
        generate.buttonPanel.getNextButton().performClick();

        // Answers the passphrase prompt that the key page shows before the key is generated.
        answerPassphrase("wizard passphrase");

        openStarted(ImportSystemCertificatesWizardActivity.class).buttonPanel.getNextButton().performClick();

        finish();

        assertEquals("alice@example.com", prefs().getString("account.sender", null));
        assertEquals("127.0.0.1", prefs().getString("smtp.account.host", null));
        assertEquals("2525", prefs().getString("smtp.account.port", null));
        // A non-empty signer thumbprint shows that the generated key was chosen as the account's
        // signing key.
        assertTrue(prefs().getString("account.signerThumbprint", "").length() > 0);

        // What the screens show: the new key, the system roots and the default LDAP server.
        assertEquals(1, rows(Robolectric.buildActivity(CertificateViewActivity.class).setup().get()));
        // The extra selects the root store; without it the screen shows the store that holds only
        // the new key.
        ListAdapter roots = ((ListView) Robolectric.buildActivity(CertificateViewActivity.class,
                new Intent().putExtra("store", "ROOT")).setup().get().findViewById(R.id.list)).getAdapter();
        boolean imported = false;

        for (int i = 0; i < roots.getCount(); i++) {
            imported |= systemRoot.equals(((X509CertStoreEntry) roots.getItem(i)).getCertificate());
        }

        assertTrue(imported);
        // A one-element array lets the polling lambda hand the server back out, since a local
        // variable it captures must be effectively final.
        LDAPServerSettings[] ldap = new LDAPServerSettings[1];

        // Polls, rebuilding the list screen each time, because the default server may show up
        // later than the wizard finishes.
        await(() -> {
            ListAdapter servers = ((ListView) Robolectric.buildActivity(LDAPServerSettingsListActivity.class).setup()
                    .get().findViewById(R.id.list)).getAdapter();

            // Only a list with exactly one entry is accepted, so an extra or duplicate server
            // keeps the poll going.
            ldap[0] = servers.getCount() == 1 ? (LDAPServerSettings) servers.getItem(0) : null;

            return ldap[0] != null;
        });

        assertEquals("DFN", ldap[0].getName());
        assertEquals("ldap.pca.dfn.de", ldap[0].getHost());
        assertEquals(389, ldap[0].getPort());
        assertTrue(ldap[0].isEnableStartTLS());
    }

    @Test
    public void gmailBranchStoresGmailSettingsAndSkipsKeyAndRoots()
    {
        // The Google account on the device is what the account page uses to prefill the sender.
        shadowOf(AccountManager.get(application())).addAccount(new Account("bob@gmail.com", "com.google"));

        AccountWizardActivity account = openAccountPage();

        assertEquals("bob@gmail.com", account.senderEdit.getText().toString());

        // An empty sender must be rejected with the sender-missing dialog and leave the page open.
        account.senderEdit.setText("");
        account.buttonPanel.getNextButton().performClick();

        assertEquals(application().getString(R.string.account_wizard_sender_missing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        account.senderEdit.setText("bob@gmail.com");
        account.buttonPanel.getNextButton().performClick();

        // A Gmail sender leads to the Gmail page instead of the SMTP page.
        GmailAccountWizardActivity gmail = openStarted(GmailAccountWizardActivity.class);

        assertEquals("bob@gmail.com", gmail.usernameView.getText().toString());

        // A username of only spaces counts as missing.
        gmail.usernameView.setText(" ");
        gmail.buttonPanel.getNextButton().performClick();

        assertEquals(application().getString(R.string.gmail_account_wizard_username_missing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        gmail.usernameView.setText("bob@gmail.com");
        gmail.buttonPanel.getNextButton().performClick();

        openStarted(CertificateWizardActivity.class).skipButton.performClick();
        openStarted(ImportSystemCertificatesWizardActivity.class).skipButton.performClick();

        finish();

        assertEquals("GMAIL", prefs().getString("smtp.account.mailAccountType", null));
        assertEquals("smtp.gmail.com", prefs().getString("smtp.account.host", null));
        assertEquals("465", prefs().getString("smtp.account.port", null));
        assertEquals("true", prefs().getString("smtp.account.enableSSL", null));
        assertEquals("OPAQUE", prefs().getString("smime.signMode", null));
        // Skipping the certificate page generates no key, so there is no signer thumbprint.
        assertEquals(null, prefs().getString("account.signerThumbprint", null));

        // Finished: the next launch has no wizard, but Settings can run it again.
        Calvoria calvoria = launcher();
        // With the wizard finished, launching starts no activity at all.
        assertEquals(null, shadowOf(application()).getNextStartedActivity());

        // Opens the Settings screen from the launcher list, where the wizard can be started again.
        clickRow(calvoria, 6);
        shadowOf(openStarted(SettingsActivity.class)).clickMenuItem(R.id.setup_menu_setup_wizard);
        awaitStartedActivity(StartWizardActivity.class);
    }

    @Test
    public void stoppingTheWizardOnItsFirstPageBringsItBackOnTheNextLaunch()
    {
        Calvoria calvoria = launcher();

        shadowOf(calvoria).receiveResult(awaitStartedActivity(IntroActivity.class), Activity.RESULT_CANCELED, null);

        StartWizardActivity start = openStarted(StartWizardActivity.class);

        // Back on the first page asks for confirmation instead of leaving at once.
        start.buttonPanel.getBackButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(start.isFinishing());
        // The install date is stored even though the wizard was left unfinished.
        assertNotNull(prefs().getString("system.installDate", null));

        // Leaving did not mark the wizard as finished, so the next launch starts it again.
        launcher();
        awaitStartedActivity(StartWizardActivity.class);
    }
}
