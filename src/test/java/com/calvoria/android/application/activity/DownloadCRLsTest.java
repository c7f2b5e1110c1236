/*
 * Builds two certificate authorities and one user certificate for each, whose CRL distribution
 * point names either a local HTTP URL or an LDAP URL, plus one CRL per authority built from the
 * authority, its key and its user certificate. The tests then use the CRL list's download menu and
 * check three things: that both CRLs are stored and the user certificate shows as revoked, that
 * turning LDAP off leaves only the HTTP CRL, and that recreating the download screen mid-request
 * sends no second request. The request counter and the hold latch are shared between the HTTP
 * server's handler thread and the test thread. The @After method stops both servers and closes the
 * database.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.crl;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.ldapServer;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import mitm.common.security.certstore.X509CertStoreEntry;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * CRLs downloaded from the distribution points of the stored certificates: an HTTP one served by
 * a local HTTP server, an LDAP one by a local directory.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCRLsTest
{
    /**
     * Milliseconds per day, 86,400,000; the 24L makes the arithmetic long, so 365 * DAY
     * (31,536,000,000) does not overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private HttpServer http;
    private InMemoryDirectoryServer ldap;

    private X509Certificate httpCA;
    private X509Certificate ldapCA;
    private X509Certificate httpUser;
    private X509Certificate ldapUser;
    private X509CRL httpCRL;
    private X509CRL ldapCRL;
    /**
     * Counts requests to /ca.crl; an AtomicInteger because the handler increments it on the
     * server's thread while the test reads it.
     */
    private final AtomicInteger httpRequests = new AtomicInteger();
    /**
     * A count of zero lets await return at once, so responses are not held unless a test replaces
     * the latch with one of count 1.
     */
    private CountDownLatch httpHeld = new CountDownLatch(0);

    @Before
    public void startDistributionPoints() throws Exception
    {
        // Port 0 makes the system pick a free port, which is read back from getAddress() when the
        // distribution point URL is built.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts the request first, then blocks on the latch, then sends the DER-encoded HTTP CRL;
        // interruption or encoding errors are rethrown unchecked because the handler cannot throw
        // checked exceptions.
        http.createContext("/ca.crl", exchange -> {
            byte[] body;

            httpRequests.incrementAndGet();

            try {
                httpHeld.await();
                body = httpCRL.getEncoded();
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }

            // The content length is set to the body length before the body is written, and close()
            // ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        ldap = ldapServer();

        KeyPair httpCAKeys = keyPair();
        KeyPair ldapCAKeys = keyPair();
        httpCA = root("CN=HTTP CA", httpCAKeys);
        ldapCA = root("CN=LDAP CA", ldapCAKeys);
        httpUser = withDistributionPoint("CN=Alice", httpCA, httpCAKeys.getPrivate(),
                "http://127.0.0.1:" + http.getAddress().getPort() + "/ca.crl");
        // The URL names the directory entry's DN and asks for its binary certificateRevocationList
        // attribute, which matches the entry added below.
        ldapUser = withDistributionPoint("CN=Bob", ldapCA, ldapCAKeys.getPrivate(), "ldap://127.0.0.1:" +
                ldap.getListenPort() + "/cn=crls,dc=example,dc=com?certificateRevocationList;binary");
        // The CRLs are built after the user certificates, because each user certificate is passed
        // in.
        httpCRL = crl(httpCA, httpCAKeys.getPrivate(), httpUser);
        ldapCRL = crl(ldapCA, ldapCAKeys.getPrivate(), ldapUser);

        // Holds the encoded LDAP CRL at the DN and under the attribute named in the LDAP
        // distribution point URL.
        Entry crls = new Entry("cn=crls,dc=example,dc=com");
        crls.addAttribute("objectClass", "cRLDistributionPoint");
        crls.addAttribute("cn", "crls");
        crls.addAttribute("certificateRevocationList;binary", ldapCRL.getEncoded());
        ldap.add(crls);
    }

    @After
    public void stop()
    {
        // stop(0) waits for no pending exchanges, and shutDown(true) also closes open client
        // connections.
        http.stop(0);
        ldap.shutDown(true);
        TestSupport.closeDatabase();
    }

    /**
     * Issues a certificate for name from issuer with a fresh key pair, valid from one day ago to
     * 365 days ahead, carrying one distribution point that holds uri.
     */
    private static X509Certificate withDistributionPoint(String name, X509Certificate issuer, PrivateKey issuerKey,
            String uri) throws Exception
    {
        long now = System.currentTimeMillis();

        // The serial is the current time plus the name's hash, so two certificates made in the
        // same millisecond differ as long as their name hashes differ.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(now + name.hashCode()), new Date(now - DAY), new Date(now + 365 * DAY),
                new X500Name(name), keyPair().getPublic());

        // The distribution point extension is marked non-critical (false), and the point carries
        // only a full-name URI with no reasons or CRL issuer.
        builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(new GeneralNames(
                        new GeneralName(GeneralName.uniformResourceIdentifier, uri))), null, null)}));

        // SHA256WithRSA requires issuerKey to be an RSA private key.
        return new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256WithRSA").build(issuerKey)));
    }

    /**
     * Downloads from the CRL list's menu and hands the result back to the list; returns the number
     * of downloaded CRLs that the download screen reports.
     */
    private static int download(Calvoria calvoria)
    {
        // Row 3 of the launcher opens the CRL list.
        clickRow(calvoria, 3);
        CRLViewActivity list = openStarted(CRLViewActivity.class);

        shadowOf(list).clickMenuItem(R.id.crl_view_menu_download);
        DownloadCRLsActivity download = openStarted(DownloadCRLsActivity.class);
        // The download screen finishes itself when it is done, so the test waits for isFinishing.
        await(download::isFinishing);

        // The download's result code and intent are handed to the list by hand; the list then
        // shows a message box, which is awaited next.
        shadowOf(list).receiveResult(download.getIntent(), shadowOf(download).getResultCode(),
                shadowOf(download).getResultIntent());
        awaitStartedActivity(SimpleMessageBoxActivity.class);

        // A default of -1 stands for a missing count extra, and it fails every count assertion.
        return shadowOf(download).getResultIntent().getIntExtra(DownloadCRLsActivity.DOWNLOAD_COUNT_RESULT, -1);
    }

    @Test
    public void downloadsTheCRLsOverHttpAndLdapAndTheRevokedCertificateShowsRevoked() throws Exception
    {
        Calvoria calvoria = launcher();
        storeCertificates("roots", httpCA, ldapCA);
        storeCertificates("certificates", httpUser, ldapUser);

        // One CRL comes from each distribution point, hence 2.
        assertEquals(2, download(calvoria));

        clickRow(calvoria, 3);
        CRLViewActivity list = openStarted(CRLViewActivity.class);
        assertEquals(2, list.getListAdapter().getCount());
        assertTrue(list.crlStore.contains(httpCRL));
        assertTrue(list.crlStore.contains(ldapCRL));

        clickRow(calvoria, 1);
        CertificateViewActivity certificates = openStarted(CertificateViewActivity.class);
        int row = 0;

        // Finds the HTTP user certificate's row by scanning; if it were missing, the index would
        // run past the adapter's end.
        while (!((X509CertStoreEntry) certificates.getListAdapter().getItem(row)).getCertificate().equals(httpUser)) {
            row++;
        }

        clickRow(certificates, row);
        CertificateDetailsActivity details = openStarted(CertificateDetailsActivity.class);

        // The status icon is set after the screen opens, so the test waits until it shows the
        // revoked drawable.
        await(() -> shadowOf(details.statusIcon.getDrawable()).getCreatedFromResId() ==
                R.drawable.certificate_status_revoked);
    }

    @Test
    public void withLdapSwitchedOffInTheCRLSettingsOnlyTheHttpCRLIsDownloaded() throws Exception
    {
        Calvoria calvoria = launcher();
        storeCertificates("roots", httpCA, ldapCA);
        storeCertificates("certificates", httpUser, ldapUser);

        // Row 6 of the launcher opens the settings, and row 4 of the settings opens the CRL
        // settings.
        clickRow(calvoria, 6);
        clickRow(openStarted(SettingsActivity.class), 4);
        CRLSettingsActivity settings = openStarted(CRLSettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.crlSettingsLDAPEnabled)).setChecked(false);
        settings.findViewById(R.id.save_button).performClick();

        assertEquals(1, download(calvoria));

        clickRow(calvoria, 3);
        CRLViewActivity list = openStarted(CRLViewActivity.class);
        assertTrue(list.crlStore.contains(httpCRL));
        assertFalse(list.crlStore.contains(ldapCRL));
    }

    @Test
    public void aDownloadThatRunsWhileTheScreenIsRecreatedRunsOnceAndTheNewScreenReportsIt() throws Exception
    {
        launcher();
        storeCertificates("roots", httpCA);
        storeCertificates("certificates", httpUser);
        // With count 1, the handler counts the request and then blocks, which keeps the download
        // in flight.
        httpHeld = new CountDownLatch(1);

        ActivityController<DownloadCRLsActivity> download = Robolectric.buildActivity(DownloadCRLsActivity.class).setup();
        // Recreating only after the request has reached the server makes sure the screen is
        // rebuilt mid-download.
        await(() -> httpRequests.get() == 1);

        download.recreate();
        // Releasing the latch after recreate makes the download finish while the new instance is
        // showing.
        httpHeld.countDown();

        DownloadCRLsActivity recreated = download.get();
        await(recreated::isFinishing);

        assertEquals(1, shadowOf(recreated).getResultIntent().getIntExtra(DownloadCRLsActivity.DOWNLOAD_COUNT_RESULT, -1));
        // A request count still at 1 shows that recreating did not start a second download.
        assertEquals(1, httpRequests.get());
    }
}
