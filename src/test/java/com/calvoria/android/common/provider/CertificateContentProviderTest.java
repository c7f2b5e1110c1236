/*
 * Stores one certificate and reads it back through the certificate content provider. A URI built
 * from a store name and a thumbprint must serve that certificate's encoded bytes with the
 * certificate MIME type. The same thumbprint in another store, or an unknown thumbprint, must give
 * a null stream.
 */
package com.calvoria.android.common.provider;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import com.calvoria.android.application.TestSupport;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import mitm.common.security.certificate.X509CertificateInspector;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateContentProviderTest
{
    @After
    public void closeDatabase() {
        // Closes the database the certificate store opened, so the next test starts with a fresh
        // one.
        TestSupport.closeDatabase();
    }

    @Test
    public void servesAStoredCertificateByStoreAndThumbprintOnly() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);
        // The thumbprint together with the store name is the key the provider looks certificates
        // up by.
        String thumbprint = X509CertificateInspector.getThumbprint(alice);

        storeCertificates("certificates", alice);

        ContentResolver resolver = application().getContentResolver();

        assertEquals("application/x-x509-ca-cert", resolver.getType(CertificateContentProvider.buildUri("certificates", thumbprint)));

        try (InputStream served = resolver.openInputStream(CertificateContentProvider.buildUri("certificates", thumbprint))) {
            // The served stream must be exactly the certificate's DER encoding, byte for byte.
            assertArrayEquals(alice.getEncoded(), IOUtils.toByteArray(served));
        }

        // The certificate exists but not in this store, so the lookup matches on both store and
        // thumbprint.
        assertNull(resolver.openInputStream(CertificateContentProvider.buildUri("roots", thumbprint)));
        // An unknown thumbprint also gives null instead of an error.
        assertNull(resolver.openInputStream(CertificateContentProvider.buildUri("certificates", "00")));
    }
}
