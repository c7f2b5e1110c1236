package com.calvoria.android.common.workflow;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import mitm.common.security.KeyAndCertificateEvent;

/**
 * A CertificateWorkflow for the store of the private keys, which also imports and exports keys.
 */
public interface KeyAndCertificateWorkflow extends CertificateWorkflow
{
    /**
     * What importKeyStore does with an entry that has a certificate but no key.
     */
    enum MissingKey {ADD_CERTIFICATE, SKIP}

    /**
     * Imports the keys with their certificates, and the other certificates of their chains, from
     * the loaded key store. Returns the number of entries imported. The event (may be null) is told
     * of each entry after it is handled, and stops the import by returning true.
     */
    int importKeyStore(KeyStore keyStore, MissingKey missingKey, KeyAndCertificateEvent event)
    throws KeyStoreException;

    /**
     * Writes the certificates, with their private keys and chains where there is a key, as a
     * PKCS#12 file protected by the password.
     */
    void getPFX(Collection<? extends X509Certificate> certificates, char[] password, OutputStream pfx)
    throws KeyStoreException, CertStoreException, IOException;
}
