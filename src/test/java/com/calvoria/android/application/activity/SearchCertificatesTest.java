/*
 * Runs the certificate search screen against an in-memory LDAP directory holding two people whose
 * certificates come from one test CA. Servers are added through the screen's LDAP manager, and the
 * screen is opened again to pick them up. A search then fills one result row per enabled server,
 * showing a match count or an error. The first test opens the single result, checks that the found
 * certificate sits in a temporary store, and adds it to the certificate store through the context
 * menu. The second covers the no-server message, an empty email matching every entry, a server
 * with nothing listening, and a disabled server that gets no row.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.ldapServer;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.common.directory.LDAPServerSettings;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchCertificatesTest
{
    /**
     * Started before each test and shut down after it.
     */
    private InMemoryDirectoryServer ldap;
    private X509Certificate alice;
    private X509Certificate bob;

    @Before
    public void startDirectory() throws Exception
    {
        KeyPair caKeys = keyPair();
        X509Certificate ca = root("CN=Test CA", caKeys);
        alice = issue("CN=Alice", "alice@example.com", keyPair(), ca, caKeys.getPrivate(), -1, 365);
        // Both end certificates come from the same CA, so they differ only in subject, email and
        // key.
        bob = issue("CN=Bob", "bob@example.com", keyPair(), ca, caKeys.getPrivate(), -1, 365);

        // The directory holds just these two entries under dc=example,dc=com, which is the base DN
        // every added server uses.
        ldap = ldapServer(person("Alice", "alice@example.com", alice), person("Bob", "bob@example.com", bob));
    }

    @After
    public void stop()
    {
        ldap.shutDown(true);
        TestSupport.closeDatabase();
    }

    private static Entry person(String name, String email, X509Certificate certificate) throws Exception
    {
        // The DN is built from the name, so names must be unique among entries.
        Entry entry = new Entry("cn=" + name + ",dc=example,dc=com");
        entry.addAttribute("objectClass", "inetOrgPerson");
        entry.addAttribute("cn", name);
        entry.addAttribute("sn", name);
        entry.addAttribute("mail", email);
        // The DER-encoded certificate is stored under the binary option of userCertificate; the
        // match counts show the search finds it there.
        entry.addAttribute("userCertificate;binary", certificate.getEncoded());

        return entry;
    }

    private static SearchCertificatesActivity openSearch()
    {
        // Row 5 of a new launcher opens the search screen, and each call starts a new screen.
        clickRow(launcher(), 5);

        return openStarted(SearchCertificatesActivity.class);
    }

    private static void addServer(SearchCertificatesActivity search, String name, int port, boolean enabled)
            throws Exception
    {
        // Every server points at the local host and the test base DN; only the name, port and
        // enabled flag vary.
        LDAPServerSettings server = search.ldapManager.createLDAPServerSettings(name);
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setBaseDN("dc=example,dc=com");
        server.setEnabled(enabled);
        search.ldapManager.addOrUpdate(server);
    }

    /**
     * The result row of the server with the given name.
     */
    private static View row(SearchCertificatesActivity search, String name)
    {
        ListView list = search.findViewById(R.id.list);

        // Starts after any header views, so only result rows are compared.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
        {
            // Each row is built from the adapter with no view to reuse.
            View row = list.getAdapter().getView(i, null, list);

            if (name.equals(text(row, R.id.searchCertificatesResultName))) {
                return row;
            }
        }

        // A missing row fails the test and names the server.
        throw new AssertionError("no row " + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void findsTheCertificateOfAnEmailAndAddsItToCertificates() throws Exception
    {
        SearchCertificatesActivity first = openSearch();
        // A new install has no servers.
        assertTrue(first.ldapManager.getAllServerSettings().isEmpty());
        addServer(first, "Local", ldap.getListenPort(), true);
        // Opened again so that the screen reads the server list, which now includes Local.
        SearchCertificatesActivity search = openSearch();

        ((EditText) search.findViewById(R.id.searchCertificatesEmail)).setText("alice@example.com");
        search.findViewById(R.id.searchCertificatesSearchButton).performClick();
        // The search runs in the background; one row appears for the one server.
        await(() -> search.getListAdapter().getCount() == 1);

        // One match, because only Alice's entry has this email.
        assertEquals("1", text(row(search, "Local"), R.id.searchCertificatesResultCount));

        // Clicking the Local row opens its results in the certificate viewer.
        clickRow(search, 1);
        CertificateViewActivity found = openStarted(CertificateViewActivity.class);
        assertEquals(1, found.getListAdapter().getCount());
        // The found certificate is held in a temporary store first.
        assertTrue(found.tempStore.contains(alice));

        clickContextMenuItem(found, 0, R.id.certificate_view_menu_add_to_certificates);
        // Adding copies Alice's certificate into the certificate store, while Bob's, which was not
        // found, stays out.
        assertTrue(found.certificateStore.contains(alice));
        assertFalse(found.certificateStore.contains(bob));
    }

    @Test
    public void noServersMessageEmptyFieldsMatchAllAFailingServerMarksOnlyItsRowDisabledIsSkipped() throws Exception
    {
        SearchCertificatesActivity first = openSearch();
        // With no servers, the message shows and the list is hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.noLdapView).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.list).getVisibility());

        int closedPort;

        // A port is taken from the system and released again, so nothing listens on it when the
        // search connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        addServer(first, "Local", ldap.getListenPort(), true);
        addServer(first, "Down", closedPort, true);
        // Off points at the working directory but is disabled, so it must get no row.
        addServer(first, "Off", ldap.getListenPort(), false);
        SearchCertificatesActivity search = openSearch();

        // The email field is left empty, and that matches both entries.
        search.findViewById(R.id.searchCertificatesSearchButton).performClick();
        // Two rows are expected, Local and Down, because Off is skipped.
        await(() -> search.getListAdapter().getCount() == 2);

        View local = row(search, "Local");
        // The count is 2 because the empty search matches both Alice and Bob.
        assertEquals("2", text(local, R.id.searchCertificatesResultCount));
        assertEquals(View.GONE, local.findViewById(R.id.searchCertificatesResultErrorMessage).getVisibility());

        View down = row(search, "Down");
        // The failing server shows its error and a disabled status icon, while Local shows no
        // error.
        assertEquals(View.VISIBLE, down.findViewById(R.id.searchCertificatesResultErrorMessage).getVisibility());
        assertFalse(down.findViewById(R.id.searchCertificatesResultStatusIcon).isEnabled());
    }
}
