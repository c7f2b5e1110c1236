/*
 * Imports the entries of a loaded key store into the key-and-certificate store, and exports chosen
 * certificates with their keys as a PKCS#12 stream. The import puts each private key in with its
 * certificate. It then adds the issuers from that entry's chain through the inherited
 * duplicate-skipping addCertificate, so the store can later build paths. The export looks each
 * certificate up in the same store. It builds a full chain with getChain, so a key entry in the
 * PFX carries its issuers up to the root.
 */
package com.calvoria.android.common.workflow;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.KeyAndCertificateEvent;
import mitm.common.security.KeyAndCertificateImpl;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.util.Check;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyAndCertificateWorkflowImpl extends CertificateWorkflowImpl implements KeyAndCertificateWorkflow
{
    private final static Logger logger = LoggerFactory.getLogger(KeyAndCertificateWorkflowImpl.class);

    /**
     * Holds the same object the superclass keeps as its certificate store, typed here so the key
     * operations can reach it. The superclass constructor has already rejected null.
     */
    private final KeyAndCertStore keyAndCertStore;
    private final CertificatePathBuilderFactory certificatePathBuilderFactory;

    public KeyAndCertificateWorkflowImpl(KeyAndCertStore keyAndCertStore,
            CertificatePathBuilderFactory certificatePathBuilderFactory)
    {
        super(keyAndCertStore);

        Check.notNull(certificatePathBuilderFactory, "certificatePathBuilderFactory");

        this.keyAndCertStore = keyAndCertStore;
        this.certificatePathBuilderFactory = certificatePathBuilderFactory;
    }

    /*
     * The keys of a loaded PKCS#12 key store of BouncyCastle (the one the SecurityFactory makes) are
     * decrypted by load, and getKey ignores the password, so none is needed here.
     */
    @Override
    public int importKeyStore(KeyStore keyStore, MissingKey missingKey, KeyAndCertificateEvent event)
    throws KeyStoreException
    {
        Check.notNull(keyStore, "keyStore");
        Check.notNull(missingKey, "missingKey");

        int imported = 0;

        try {
            // The aliases are copied into a list before the loop starts. Every alias is then
            // visited once, in the order the key store gives them.
            for (String alias : Collections.list(keyStore.aliases()))
            {
                Certificate certificate = keyStore.getCertificate(alias);

                // This also covers an alias with no certificate at all, since getCertificate then
                // returns null. Such an entry is not counted, and the event is not told of it.
                if (!(certificate instanceof X509Certificate))
                {
                    logger.warn("Entry {} has no X.509 certificate and is skipped.", alias);

                    continue;
                }

                Key key = keyStore.isKeyEntry(alias) ? keyStore.getKey(alias, null) : null;

                // A key that is not a PrivateKey, such as a secret key, is dropped here. Its entry
                // is then handled like a certificate-only entry.
                KeyAndCertificate keyAndCertificate = new KeyAndCertificateImpl(
                        key instanceof PrivateKey ? (PrivateKey) key : null, (X509Certificate) certificate);

                if (keyAndCertificate.getPrivateKey() != null)
                {
                    keyAndCertStore.addKeyAndCertificate(keyAndCertificate);

                    // The issuers in the chain are needed to build the path of the key's certificate.
                    Certificate[] chain = keyStore.getCertificateChain(alias);

                    // The loop starts at 1 because chain[0] is the entry's own certificate, which
                    // was stored with the key just above. Issuers already in the store are skipped
                    // by addCertificate. Their results are ignored, so issuers never add to the
                    // count.
                    for (int i = 1; chain != null && i < chain.length; i++)
                    {
                        if (chain[i] instanceof X509Certificate) {
                            addCertificate((X509Certificate) chain[i]);
                        }
                    }

                    imported++;
                }
                else if (missingKey == MissingKey.ADD_CERTIFICATE && addCertificate(keyAndCertificate.getCertificate())) {
                    imported++;
                }

                // The event receives every X.509 entry, whether it was imported, skipped or
                // already present.
                if (event != null && event.event(keyAndCertificate))
                {
                    logger.info("Importing the key store was canceled after {} entries.", imported);

                    break;
                }
            }
        }
        catch (KeyStoreException e) {
            // KeyStoreException is itself a GeneralSecurityException. Catching it here keeps it
            // from being wrapped a second time by the clause below.
            throw e;
        }
        catch (GeneralSecurityException e) {
            // Wraps the other failures of getKey, such as an unrecoverable key or an unknown
            // algorithm, into the single exception type the method declares.
            throw new KeyStoreException(e);
        }

        return imported;
    }

    /*
     * The path from the certificate up to and with its root. A certificate whose path cannot be
     * built (a self-signed one for example) is its own chain.
     */
    private Certificate[] getChain(X509Certificate certificate)
    {
        List<Certificate> chain = new ArrayList<Certificate>();

        try {
            // A PKIX path builder puts the target certificate first in the path and leaves out the
            // trust anchor. That is why the anchor is added separately below.
            PKIXCertPathBuilderResult result = certificatePathBuilderFactory.createCertificatePathBuilder().
                    buildPath(certificate);

            chain.addAll(result.getCertPath().getCertificates());

            // The path ends below the root; the root comes from the trust anchor.
            if (result.getTrustAnchor().getTrustedCert() != null) {
                chain.add(result.getTrustAnchor().getTrustedCert());
            }
        }
        catch (CertPathBuilderException e)
        {
            logger.info("No certificate path for {}: {}", certificate.getSubjectX500Principal(), e.getMessage());

            chain.clear();
        }

        // The list is empty when no path could be built. In that case the certificate alone
        // becomes the chain, so the returned array always holds at least one certificate.
        if (chain.isEmpty()) {
            chain.add(certificate);
        }

        return chain.toArray(new Certificate[0]);
    }

    /**
     * Every entry is named by the thumbprint of its certificate. A certificate without a key in the
     * store goes in as a certificate entry.
     */
    @Override
    public void getPFX(Collection<? extends X509Certificate> certificates, char[] password, OutputStream pfx)
    throws KeyStoreException, CertStoreException, IOException
    {
        Check.notNull(certificates, "certificates");
        Check.notNull(password, "password");
        Check.notNull(pfx, "pfx");

        try {
            // This uses the key store type that importKeyStore relies on, made by the same
            // SecurityFactory.
            KeyStore keyStore = SecurityFactoryFactory.getSecurityFactory().createKeyStore("PKCS12");

            // Loading with null creates an empty store. A KeyStore must be loaded before entries
            // can be set in it or it can be stored.
            keyStore.load(null, null);

            for (X509Certificate certificate : certificates)
            {
                KeyAndCertificate keyAndCertificate = keyAndCertStore.getKeyAndCertificate(
                        keyAndCertStore.getByCertificate(certificate));

                // The alias is the thumbprint, so a certificate that appears twice in the
                // collection ends up in a single entry. The later write replaces the earlier one.
                String alias = X509CertificateInspector.getThumbprint(certificate);

                if (keyAndCertificate != null && keyAndCertificate.getPrivateKey() != null) {
                    // The private key is protected with the same password as the whole file.
                    keyStore.setKeyEntry(alias, keyAndCertificate.getPrivateKey(), password, getChain(certificate));
                }
                else {
                    keyStore.setCertificateEntry(alias, certificate);
                }
            }

            keyStore.store(pfx, password);
        }
        catch (KeyStoreException | CertStoreException e) {
            // Both of these are GeneralSecurityExceptions. They are rethrown unchanged so that
            // only the remaining security failures, such as certificate encoding errors, get
            // wrapped below.
            throw e;
        }
        catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
    }
}
