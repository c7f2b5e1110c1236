// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mitm.common.security.certstore.CertificateAlreadyExistsException;
import mitm.common.security.certstore.Expired;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.certstore.X509StoreEventListener;
import mitm.common.security.password.PasswordException;
import mitm.common.security.password.PasswordProvider;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeyAndCertStore over a certificate store and a KeyStore. The private keys are kept in the
 * KeyStore, protected by the password of the PasswordProvider, under the thumbprint of their
 * certificate; the entry of the certificate holds that alias. The password is asked for only when
 * a key is read or written.
 */
public class KeyAndCertStoreImpl implements KeyAndCertStore
{
    private final static Logger logger = LoggerFactory.getLogger(KeyAndCertStoreImpl.class);

    private final X509CertStoreExt certStore;
    private final KeyStore keyStore;
    private final PasswordProvider passwordProvider;

    public KeyAndCertStoreImpl(X509CertStoreExt certStore, KeyStore keyStore, PasswordProvider passwordProvider)
    {
        Check.notNull(certStore, "certStore");
        Check.notNull(keyStore, "keyStore");
        Check.notNull(passwordProvider, "passwordProvider");

        this.certStore = certStore;
        this.keyStore = keyStore;
        this.passwordProvider = passwordProvider;
    }

    /*
     * A password failure (for example PasswordCanceledException) stays the root cause, so the
     * caller can tell it apart.
     */
    private char[] getPassword()
    throws KeyStoreException
    {
        try {
            return passwordProvider.getPassword();
        }
        catch (PasswordException e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public synchronized void addKeyAndCertificate(KeyAndCertificate keyAndCertificate)
    throws CertStoreException, KeyStoreException
    {
        Check.notNull(keyAndCertificate, "keyAndCertificate");

        X509Certificate certificate = keyAndCertificate.getCertificate();
        PrivateKey privateKey = keyAndCertificate.getPrivateKey();

        Check.notNull(certificate, "certificate");

        char[] password = privateKey != null ? getPassword() : null;

        X509CertStoreEntry entry = certStore.getByCertificate(certificate);

        if (entry == null) {
            entry = certStore.addCertificate(certificate, null);
        }

        if (privateKey != null)
        {
            String keyAlias = entry.getKeyAlias() != null ? entry.getKeyAlias() : entry.getThumbprint();

            keyStore.setKeyEntry(keyAlias, privateKey, password, new Certificate[] {certificate});

            if (!keyAlias.equals(entry.getKeyAlias()))
            {
                entry.setKeyAlias(keyAlias);

                certStore.update(entry);
            }
        }
    }

    @Override
    public synchronized KeyAndCertificate getKeyAndCertificate(X509CertStoreEntry entry)
    throws CertStoreException, KeyStoreException
    {
        if (entry == null) {
            return null;
        }

        PrivateKey privateKey = null;

        String keyAlias = entry.getKeyAlias();

        if (keyAlias != null && keyStore.isKeyEntry(keyAlias))
        {
            try {
                Key key = keyStore.getKey(keyAlias, getPassword());

                if (key instanceof PrivateKey) {
                    privateKey = (PrivateKey) key;
                }
            }
            catch (NoSuchAlgorithmException | UnrecoverableKeyException e) {
                throw new KeyStoreException(e);
            }
        }

        return new KeyAndCertificateImpl(privateKey, entry.getCertificate());
    }

    /*
     * Reads all entries before they are changed, so no query is open while the store is written.
     */
    private List<? extends X509CertStoreEntry> getEntriesWithKeyAlias()
    throws CertStoreException
    {
        try {
            return CloseableIteratorUtils.toList(certStore.getCertStoreIterator(null, MissingKeyAlias.NOT_ALLOWED,
                    null, null));
        }
        catch (CloseableIteratorException e) {
            throw new CertStoreException(e);
        }
    }

    @Override
    public synchronized void sync(SyncMode syncMode)
    throws CertStoreException, KeyStoreException
    {
        Check.notNull(syncMode, "syncMode");

        /*
         * Keys whose certificate is not stored or does not point to the key
         */
        for (String alias : Collections.list(keyStore.aliases()))
        {
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }

            Certificate certificate = keyStore.getCertificate(alias);

            if (!(certificate instanceof X509Certificate))
            {
                logger.warn("Key entry {} has no X.509 certificate.", alias);

                continue;
            }

            X509CertStoreEntry entry = certStore.getByCertificate((X509Certificate) certificate);

            if (entry == null) {
                certStore.addCertificate((X509Certificate) certificate, alias);
            }
            else if (!alias.equals(entry.getKeyAlias()))
            {
                entry.setKeyAlias(alias);

                certStore.update(entry);
            }
        }

        /*
         * Entries whose key is gone
         */
        for (X509CertStoreEntry entry : getEntriesWithKeyAlias())
        {
            if (!keyStore.isKeyEntry(entry.getKeyAlias()))
            {
                logger.info("Key with alias {} is missing. The alias is removed.", entry.getKeyAlias());

                entry.setKeyAlias(null);

                certStore.update(entry);
            }
        }
    }

    /**
     * Removes the certificate together with its key.
     */
    @Override
    public synchronized void removeCertificate(X509Certificate certificate)
    throws CertStoreException
    {
        X509CertStoreEntry entry = certStore.getByCertificate(certificate);

        if (entry == null) {
            return;
        }

        try {
            if (entry.getKeyAlias() != null && keyStore.containsAlias(entry.getKeyAlias())) {
                keyStore.deleteEntry(entry.getKeyAlias());
            }
        }
        catch (KeyStoreException e) {
            throw new CertStoreException(e);
        }

        certStore.removeCertificate(certificate);
    }

    /**
     * Removes all certificates and all keys.
     */
    @Override
    public synchronized void removeAllEntries()
    throws CertStoreException
    {
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                keyStore.deleteEntry(alias);
            }
        }
        catch (KeyStoreException e) {
            throw new CertStoreException(e);
        }

        certStore.removeAllEntries();
    }

    @Override
    public CloseableIterator<? extends X509CertStoreEntry> getByEmail(String email, Expired expired,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException
    {
        return certStore.getByEmail(email, expired, missingKeyAlias, firstResult, maxResults);
    }

    @Override
    public CloseableIterator<? extends X509CertStoreEntry> searchBySubject(String subject, Expired expired,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException
    {
        return certStore.searchBySubject(subject, expired, missingKeyAlias, firstResult, maxResults);
    }

    @Override
    public X509CertStoreEntry getByThumbprint(String thumbprint)
    throws CertStoreException
    {
        return certStore.getByThumbprint(thumbprint);
    }

    @Override
    public X509CertStoreEntry getByCertificate(X509Certificate certificate)
    throws CertStoreException
    {
        return certStore.getByCertificate(certificate);
    }

    @Override
    public boolean contains(X509Certificate certificate)
    throws CertStoreException
    {
        return certStore.contains(certificate);
    }

    @Override
    public int size()
    throws CertStoreException
    {
        return certStore.size();
    }

    @Override
    public X509CertStoreEntry addCertificate(X509Certificate certificate, String keyAlias)
    throws CertStoreException
    {
        return certStore.addCertificate(certificate, keyAlias);
    }

    @Override
    public X509CertStoreEntry addCertificate(X509Certificate certificate)
    throws CertStoreException, CertificateAlreadyExistsException
    {
        return certStore.addCertificate(certificate);
    }

    @Override
    public void update(X509CertStoreEntry entry)
    throws CertStoreException
    {
        certStore.update(entry);
    }

    @Override
    public CloseableIterator<? extends X509CertStoreEntry> getCertStoreIterator(CertSelector certSelector,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException
    {
        return certStore.getCertStoreIterator(certSelector, missingKeyAlias, firstResult, maxResults);
    }

    @Override
    public Collection<X509Certificate> getCertificates(CertSelector certSelector)
    throws CertStoreException
    {
        return certStore.getCertificates(certSelector);
    }

    @Override
    public CloseableIterator<X509Certificate> getCertificateIterator(CertSelector certSelector)
    throws CertStoreException
    {
        return certStore.getCertificateIterator(certSelector);
    }

    @Override
    public void setStoreEventListener(X509StoreEventListener eventListener) {
        certStore.setStoreEventListener(eventListener);
    }
}
