/*
 * Tests the LDAP server list and its settings screen. openServerList walks from the launcher
 * through the settings to the list. Servers are added from the list's options menu, and edited or
 * deleted from its context menu or from the screen a row opens. save presses OK on the settings
 * screen and returns its result to the list, which then refreshes; the tests check both the list
 * rows, rebuilt from the adapter by row, and the list's settingsManager. Other tests cover the
 * validation dialogs, a save that fails because the database is closed, and the default server
 * added when the setup wizard finishes.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.application.wizard.FinishWizardActivity;
import com.calvoria.android.common.directory.DirectoryException;
import com.calvoria.android.common.directory.LDAPServerSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LDAPServerSettingsTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Settings, then "LDAP servers", from the launcher.
     */
    private static LDAPServerSettingsListActivity openServerList()
    {
        // Row 6 of the launcher opens the settings, and row 5 there opens the LDAP server list.
        clickRow(launcher(), 6);
        clickRow(openStarted(SettingsActivity.class), 5);

        return openStarted(LDAPServerSettingsListActivity.class);
    }

    private static String row(Activity activity, int position, int viewId)
    {
        ListView list = activity.findViewById(R.id.list);

        // A row view is built fresh from the adapter with no recycled view, so it shows what the
        // adapter currently holds.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /**
     * Presses OK on the settings screen and hands its result back to the list.
     */
    private static void save(LDAPServerSettingsListActivity list, LDAPServerSettingsActivity settings)
    {
        // This assumes the screen's input is valid; otherwise it would not finish, and the
        // assertion below fails.
        settings.findViewById(R.id.ldapServerSettingsOK).performClick();

        assertTrue(settings.isFinishing());

        // The settings screen's own intent and result code are handed to the list, because
        // Robolectric does not forward results and the list only refreshes on that result.
        shadowOf(list).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
    }

    @Test
    public void addsEditsRenamesAndDeletesAServer() throws Exception
    {
        LDAPServerSettingsListActivity list = openServerList();

        shadowOf(list).clickMenuItem(R.id.ldap_server_settings_list_view_menu_add);
        LDAPServerSettingsActivity settings = openStarted(LDAPServerSettingsActivity.class);
        type(settings, R.id.ldapServerSettingsName, "Local");
        type(settings, R.id.ldapServerSettingsHost, "127.0.0.1");
        type(settings, R.id.ldapServerSettingsPort, "1389");
        type(settings, R.id.ldapServerSettingsBaseDN, "dc=example,dc=com");
        type(settings, R.id.ldapServerSettingsConnectTimeout, "5");
        save(list, settings);

        // The list shows the host and port together as "host:port".
        assertEquals("Local", row(list, 0, R.id.ldapServerSettingsListName));
        assertEquals("127.0.0.1:1389", row(list, 0, R.id.ldapServerSettingsListServer));
        LDAPServerSettings stored = list.settingsManager.getServerSettings("Local");
        assertEquals("dc=example,dc=com", stored.getBaseDN());
        // The timeout typed as 5 is stored as 5000 and shown as "5" again on edit, so the screen
        // converts by a factor of 1000 in both directions.
        assertEquals(5000, stored.getConnectTimeout());

        clickContextMenuItem(list, 0, R.id.ldap_server_settings_list_view_context_menu_edit);
        settings = openStarted(LDAPServerSettingsActivity.class);
        assertEquals("5", ((EditText) settings.findViewById(R.id.ldapServerSettingsConnectTimeout)).getText().toString());
        type(settings, R.id.ldapServerSettingsName, "Directory");
        type(settings, R.id.ldapServerSettingsHost, "localhost");
        save(list, settings);

        // Renaming replaces the entry rather than adding one: the count stays at 1, the old name
        // is gone, and the base DN carries over to the new name.
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("localhost:1389", row(list, 0, R.id.ldapServerSettingsListServer));
        assertNull(list.settingsManager.getServerSettings("Local"));
        assertEquals("dc=example,dc=com", list.settingsManager.getServerSettings("Directory").getBaseDN());

        // Edit on the screen that a row opens renames the server too.
        clickRow(list, 0);
        settings = openStarted(LDAPServerSettingsActivity.class);
        // A row first opens the server for viewing, so the edit button must be pressed before the
        // name can be typed.
        settings.findViewById(R.id.edit).performClick();
        type(settings, R.id.ldapServerSettingsName, "Viewed");
        save(list, settings);

        assertEquals(1, list.getListAdapter().getCount());
        assertNull(list.settingsManager.getServerSettings("Directory"));

        clickContextMenuItem(list, 0, R.id.ldap_server_settings_list_view_context_menu_delete);
        // Deleting needs confirmation, and idling the main looper lets the work posted by the
        // click run before the count is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getListAdapter().getCount());
        assertTrue(list.settingsManager.getAllServerSettings().isEmpty());
    }

    @Test
    public void blankNameBlankHostAndTakenNameShowTheirDialogsAndSaveNothing() throws Exception
    {
        LDAPServerSettingsListActivity list = openServerList();
        // "Taken" is stored first with the defaults that createLDAPServerSettings gives, so its
        // host is still null.
        list.settingsManager.addOrUpdate(list.settingsManager.createLDAPServerSettings("Taken"));

        shadowOf(list).clickMenuItem(R.id.ldap_server_settings_list_view_menu_add);
        LDAPServerSettingsActivity settings = openStarted(LDAPServerSettingsActivity.class);

        // The checks run in this order: missing name, then missing host, then a name already in
        // use. Each alert appears only once the earlier field has been filled.
        settings.findViewById(R.id.ldapServerSettingsOK).performClick();
        assertEquals(settings.getString(R.string.ldap_server_settings_name_missing),
                alertMessage());

        type(settings, R.id.ldapServerSettingsName, "Taken");
        settings.findViewById(R.id.ldapServerSettingsOK).performClick();
        assertEquals(settings.getString(R.string.ldap_server_settings_host_missing),
                alertMessage());

        type(settings, R.id.ldapServerSettingsHost, "127.0.0.1");
        settings.findViewById(R.id.ldapServerSettingsOK).performClick();
        assertEquals(settings.getString(R.string.ldap_server_settings_name_exists),
                alertMessage());

        assertFalse(settings.isFinishing());
        // The refused save left "Taken" unchanged, and its host is still null.
        assertNull(list.settingsManager.getServerSettings("Taken").getHost());
    }

    @Test
    public void aSaveThatFailsShowsAWarningBox()
    {
        LDAPServerSettingsListActivity list = openServerList();

        shadowOf(list).clickMenuItem(R.id.ldap_server_settings_list_view_menu_add);
        LDAPServerSettingsActivity settings = openStarted(LDAPServerSettingsActivity.class);
        type(settings, R.id.ldapServerSettingsName, "Local");
        type(settings, R.id.ldapServerSettingsHost, "127.0.0.1");

        // Closing the database before OK makes the save fail, so the error path runs.
        TestSupport.closeDatabase();
        settings.findViewById(R.id.ldapServerSettingsOK).performClick();

        assertTrue(awaitStartedActivity(SimpleMessageBoxActivity.class).getStringExtra(
                SimpleMessageBoxActivity.TEXT_EXTRA_PARAM).startsWith("The LDAP server settings could not be saved"));
        // A failed save leaves the result cancelled, so the list is not told that anything
        // changed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void finishingTheWizardAddsTheDefaultServer() throws Exception
    {
        LDAPServerSettingsListActivity list = openServerList();
        assertEquals(0, list.getListAdapter().getCount());

        // Building the wizard's last screen adds a default server in the background; the count is
        // polled until it reaches 1.
        Robolectric.buildActivity(FinishWizardActivity.class).setup();
        await(() -> {
            try {
                return list.settingsManager.getAllServerSettings().size() == 1;
            }
            catch (DirectoryException e) {
                // The lambda cannot throw the checked DirectoryException, so it is wrapped in an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        });

        // A newly opened list is read, so the row reflects the server that was added after the
        // first list was built.
        LDAPServerSettingsListActivity reopened = openServerList();
        assertEquals("DFN", row(reopened, 0, R.id.ldapServerSettingsListName));
        assertEquals("ldap.pca.dfn.de:389", row(reopened, 0, R.id.ldapServerSettingsListServer));
        LDAPServerSettings dfn = list.settingsManager.getServerSettings("DFN");
        assertEquals("o=DFN-Verein,c=DE", dfn.getBaseDN());
        // The default entry has StartTLS turned on.
        assertTrue(dfn.isEnableStartTLS());
    }
}
