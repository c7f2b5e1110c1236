/*
 * Keeps X.509 certificates for one named store in a database through ORMLite, with a separate
 * table of email addresses linked to each certificate row by its id. Each query starts from a
 * filter on the store name, then adds optional filters for key alias, validity, paging and search
 * criteria before returning an iterator or a single entity. Adds write the certificate row before
 * its email rows, and removes delete email rows first. Each successful add, remove, remove-all or
 * update then notifies the one registered listener, if one is set.
 */
package com.calvoria.android.common.security.certstore;

import com.calvoria.android.common.database.ORMLiteUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500Principal;

import mitm.common.mail.EmailAddressUtils;
import mitm.common.security.NoSuchProviderRuntimeException;
import mitm.common.security.certificate.X500PrincipalInspector;
import mitm.common.security.certificate.X509CertSelectorInspector;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.CertificateAlreadyExistsException;
import mitm.common.security.certstore.Expired;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.certstore.X509StoreEventListener;
import mitm.common.util.BigIntegerUtils;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;
import mitm.common.util.HexUtils;

import org.apache.commons.lang.StringUtils;

public class X509CertStoreExtImpl implements X509CertStoreExt
{
    /**
     * ORMLite DAO bound to the certificate entity, whose ids are Integer.
     */
    private static class CertStoreDAO extends BaseDaoImpl<X509CertStoreEntryEntity, Integer> 
    {
        public CertStoreDAO(ConnectionSource connectionSource) throws SQLException 
        {
            super(connectionSource, X509CertStoreEntryEntity.class);
        }        
    }
    
    /**
     * ORMLite DAO for the email rows that point back to a certificate through certificate_id.
     */
    private static class EmailDAO extends BaseDaoImpl<CertificateEmailEntity, Integer> 
    {
        public EmailDAO(ConnectionSource connectionSource) throws SQLException 
        {
            super(connectionSource, CertificateEmailEntity.class);
        }        
    }    
    
    /**
     * Store name that every query, count and bulk delete here filters on, so several stores can
     * share the same tables.
     */
    private final String store;
    private final CertStoreDAO certStoreDAO;
    private final EmailDAO emailDAO;
    
    /**
     * Held in an AtomicReference so the listener can be replaced and read from different threads
     * without locking.
     */
    private final AtomicReference<X509StoreEventListener> eventListener = new AtomicReference<X509StoreEventListener>();
    
    public X509CertStoreExtImpl(String store, ConnectionSource connectionSource) throws SQLException 
    {
        Check.notNull(store, "store");
        Check.notNull(connectionSource, "connectionSource");
        
        this.store = store;
        certStoreDAO = new CertStoreDAO(connectionSource);
        emailDAO = new EmailDAO(connectionSource);
    }    
    
    /**
     * Builds the shared filter for the email and subject searches and returns the Where so callers
     * can chain further and() criteria onto it. Offset and limit are set on the QueryBuilder
     * itself, so they page through the rows that match the full filter.
     */
    private Where<X509CertStoreEntryEntity, Integer> prepareQueryBuilder(
            QueryBuilder<X509CertStoreEntryEntity, Integer> qb, Expired expired,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults) 
    throws SQLException
    {
        Where<X509CertStoreEntryEntity, Integer> where = qb.where().eq("store", ORMLiteUtils.createArg(store));

        if (missingKeyAlias == MissingKeyAlias.NOT_ALLOWED) {
            where.and().isNotNull("keyalias");
        }

        // The bounds are strict, so a certificate whose notBefore or notAfter equals the current
        // instant is left out when expired entries are not allowed.
        if (expired == Expired.NOT_ALLOWED) {
            Date now = new Date();

            where.and().lt("notBefore", now).and().gt("notAfter", now);
        }
        
        if (firstResult != null) {
            qb.offset(firstResult);
        }
        
        if (maxResults != null) {
            qb.limit(maxResults);
        }
        
        return where;
    }   
    
    @Override
    public CloseableIterator<? extends X509CertStoreEntry> getByEmail(String email, 
            Expired expired, MissingKeyAlias missingKeyAlias,
            Integer firstResult, Integer maxResults)
    throws CertStoreException
    {
        try {
            // The address is canonicalized before the lookup, so it is compared in the same form
            // used by the email rows.
            String canonical = EmailAddressUtils.canonicalize(email);
            
            QueryBuilder<CertificateEmailEntity, Integer> qbEmails = emailDAO.queryBuilder();
            
            // Subquery returning the ids of certificates that carry this address; the outer query
            // keeps only entries of this store whose id is in that set.
            qbEmails.selectColumns("certificate_id").
                where().eq("email", ORMLiteUtils.createArg(canonical));

            QueryBuilder<X509CertStoreEntryEntity, Integer> qb = certStoreDAO.queryBuilder();
            
            prepareQueryBuilder(qb, expired, missingKeyAlias, firstResult, maxResults).
                and().in("id", qbEmails);

            // A null selector is passed, so the iterator gets no selector to match entries
            // against.
            return new X509CertStoreEntryIterator(certStoreDAO.iterator(qb.prepare()), null);
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
    }

    @Override
    public CloseableIterator<? extends X509CertStoreEntry> searchBySubject(String subject,
            Expired expired, MissingKeyAlias missingKeyAlias,
            Integer firstResult, Integer maxResults)
    throws CertStoreException
    {
        try {
            // The pattern is lowercased and passed to LIKE as given, so any % or _ wildcards must
            // be supplied by the caller.
            String subjectLow = StringUtils.lowerCase(subject);
            
            QueryBuilder<X509CertStoreEntryEntity, Integer> qb = certStoreDAO.queryBuilder();

            prepareQueryBuilder(qb, expired, missingKeyAlias, firstResult, maxResults).
                and().like("subjectFriendly", ORMLiteUtils.createArg(subjectLow));
            
            return new X509CertStoreEntryIterator(certStoreDAO.iterator(qb.prepare()), null);
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
        
    }
    
    /**
     * Exact match on the thumbprint within this store, with no validity or key-alias filter.
     * queryForFirst yields null when nothing matches, which contains() relies on.
     */
    @Override
    public X509CertStoreEntry getByThumbprint(String thumbprint) 
    throws CertStoreException
    {
        try {
            QueryBuilder<X509CertStoreEntryEntity, Integer> qb = certStoreDAO.queryBuilder();
            
            Where<X509CertStoreEntryEntity, Integer> where = 
                    qb.where().eq("store", ORMLiteUtils.createArg(store));

            where.and().eq("thumbprint", ORMLiteUtils.createArg(thumbprint));
            
            return certStoreDAO.queryForFirst(qb.prepare());
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
    }    

    @Override
    public X509CertStoreEntry getByCertificate(X509Certificate certificate) 
    throws CertStoreException 
    {
        try {
            // The thumbprint computed from the certificate is the lookup key, so two encodings
            // that give the same thumbprint find the same entry.
            return getByThumbprint(X509CertificateInspector.getThumbprint(certificate));
        }
        catch(CertificateEncodingException e) {
            throw new CertStoreException(e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new CertStoreException(e);
        }
        catch (NoSuchProviderException e) {
            // A missing provider becomes an unchecked exception, while encoding and algorithm
            // failures become CertStoreException.
            throw new NoSuchProviderRuntimeException(e);
        }
    }
    
    @Override
    public boolean contains(X509Certificate certificate)
    throws CertStoreException
    {
        return getByCertificate(certificate) != null;
    }

    @Override
    public int size()
    throws CertStoreException
    {
        try {
            // Raw count over the certificate table for this store; DataType.INTEGER makes the
            // single column come back as an Integer, which the cast below depends on.
            GenericRawResults<Object[]> genericResults = certStoreDAO.queryRaw(
                    "select count(*) from certificate where store= ?", 
                    new DataType[] { DataType.INTEGER }, 
                    store);
            
            int size = 0;
            
            if (genericResults != null) {
                List<Object[]> results = genericResults.getResults();

                // count(*) always returns exactly one row, so index 0 holds the count, for example
                // 0 when the store is empty.
                Object[] resultValues = results.get(0);
                
                size = (Integer) resultValues[0];
            } 

            return size;
        } 
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
        
    }
    
    @Override
    public X509CertStoreEntry addCertificate(X509Certificate certificate, String keyAlias) 
    throws CertStoreException
    {
        try {
            // The entity takes its store name and its email list from the certificate.
            X509CertStoreEntryEntity entity = new X509CertStoreEntryEntity(store, certificate);
            
            entity.setKeyAlias(keyAlias);

            // The certificate row is written first so the email rows created below can reference
            // the entity.
            certStoreDAO.create(entity);

            for (String email : entity.getEmail()) {
                // Null entries in the email list are skipped, so no email row is written for them.
                if (email == null) {
                    continue;
                }
                emailDAO.create(new CertificateEmailEntity(email, entity));
            }            
            
            fireChangeEvent();
            
            return entity;            
        }
        catch (CertificateException e) {
            throw new CertStoreException(e);
        }
        catch (IOException e) {
            throw new CertStoreException(e);
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
    }
    
    @Override
    public X509CertStoreEntry addCertificate(X509Certificate certificate) 
    throws CertStoreException, CertificateAlreadyExistsException
    {
        return addCertificate(certificate, null);
    }
    
    /**
     * Removes every email row linked to the entry's id. The cast requires entry to be an
     * X509CertStoreEntryEntity; any other implementation fails with ClassCastException.
     */
    private void deleteEmails(X509CertStoreEntry entry) 
    throws SQLException
    {
        DeleteBuilder<CertificateEmailEntity, Integer> deleteBuilder = emailDAO.deleteBuilder();
        
        deleteBuilder.where().eq("certificate_id", ((X509CertStoreEntryEntity) entry).getId());
        
        emailDAO.delete(deleteBuilder.prepare());
    }
    
    @Override
    public void removeCertificate(X509Certificate certificate) 
    throws CertStoreException
    {
        // Looked up by thumbprint; when the certificate is not in this store nothing is deleted
        // and no event fires.
        X509CertStoreEntry entry = getByCertificate(certificate);
        
        if (entry != null)
        {
            try {
                // Email rows go before the certificate row because they reference its id.
                deleteEmails(entry);
                
                certStoreDAO.delete((X509CertStoreEntryEntity) entry);
                
                fireChangeEvent();
            }
            catch (SQLException e) {
                throw new CertStoreException(e);
            }
        }        
    }
    
    @Override
    public void removeAllEntries() 
    throws CertStoreException
    {
        try {
            // Subquery of the ids of this store's certificates, used to remove only the email rows
            // that belong to this store.
            QueryBuilder<X509CertStoreEntryEntity, Integer> qbIds = certStoreDAO.queryBuilder();
            
            qbIds.selectColumns("id").where().eq("store", ORMLiteUtils.createArg(store));
            
            DeleteBuilder<CertificateEmailEntity, Integer> emailDeleteBuilder = emailDAO.deleteBuilder();
            
            // Email rows reference the certificate id, so they go before the certificate rows.
            emailDeleteBuilder.where().in("certificate_id", qbIds);
            
            emailDAO.delete(emailDeleteBuilder.prepare());
            
            DeleteBuilder<X509CertStoreEntryEntity, Integer> deleteBuilder = certStoreDAO.deleteBuilder();
            
            deleteBuilder.where().eq("store", ORMLiteUtils.createArg(store));
            
            certStoreDAO.delete(deleteBuilder.prepare());            
            
            // The event fires even when the store held no entries.
            fireChangeEvent();
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
    }

    @Override
    public void update(X509CertStoreEntry entry) 
    throws CertStoreException
    {
        // The DAO can only persist its own entity class, so any other implementation is rejected
        // before touching the database.
        if (!(entry instanceof X509CertStoreEntryEntity)) {
            throw new IllegalArgumentException("entry is-not-a X509CertStoreEntryEntity.");
        }
                
        try {
            certStoreDAO.update((X509CertStoreEntryEntity) entry);
            
            fireChangeEvent();
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }
    }
    
    /*
     * Adds the criteria of the selector (or of its certificate) to the query so fewer entries
     * have to be matched against the selector afterwards.
     */
    private void optimizeWhere(X509CertSelector selector, Where<X509CertStoreEntryEntity, Integer> where) 
    throws IOException, SQLException
    {
        // The selector's own criteria take precedence; values from its certificate only fill the
        // ones left null.
        X500Principal issuer = selector.getIssuer();
        X500Principal subject = selector.getSubject();
        BigInteger serial = selector.getSerialNumber();
        byte[] skid = X509CertSelectorInspector.getSubjectKeyIdentifier(selector);

        // For example, a selector holding only a certificate gets issuer, subject, serial and
        // subject key identifier all taken from that certificate, narrowing the query to copies of
        // it.
        if (selector.getCertificate() != null)
        {
            X509Certificate certificate = selector.getCertificate();
            
            if (issuer == null) {
                issuer = certificate.getIssuerX500Principal();
            }
            if (subject == null) {
                subject = certificate.getSubjectX500Principal();
            }
            if (serial == null) {
                serial = certificate.getSerialNumber();
            }
            if (skid == null) {
                skid = X509CertificateInspector.getSubjectKeyIdentifier(certificate);
            }          
        }

        // Principals are compared in the canonical form given by X500PrincipalInspector, so names
        // that differ only in formatting match.
        if (issuer != null) {
            where.and().eq("issuer", ORMLiteUtils.createArg(X500PrincipalInspector.getCanonical(issuer)));
        }

        if (subject != null) {
            where.and().eq("subject", ORMLiteUtils.createArg(X500PrincipalInspector.getCanonical(subject)));
        }
        
        // The serial is compared as the hex string from BigIntegerUtils rather than as a number.
        if (serial != null) {
            where.and().eq("serial", BigIntegerUtils.hexEncode(serial));
        }
        
        if (skid != null) {
            where.and().eq("subjectKeyIdentifier", HexUtils.hexEncode(skid));
        }
        
        // Same strict bounds as the expiry filter, but tested at the date the selector asks about
        // instead of the current time.
        if (selector.getCertificateValid() != null)
        {
            where.and().lt("notBefore", selector.getCertificateValid()).and().gt("notAfter", selector.getCertificateValid());
        }
    }
    
    /**
     * Builds the query shared by the entry and certificate iterators. Unlike the searches it
     * applies no expiry filter, and a selector that is not an X509CertSelector adds no criteria,
     * so only the store and key-alias filters narrow the rows.
     */
    private SelectIterator<X509CertStoreEntryEntity, Integer> createOptimizedSelectIterator(
            CertSelector certSelector,
            MissingKeyAlias missingKeyAlias, 
            Integer firstResult, Integer maxResults) 
    throws CertStoreException 
    {
        try {
            QueryBuilder<X509CertStoreEntryEntity, Integer> qb = certStoreDAO.queryBuilder();
            
            Where<X509CertStoreEntryEntity, Integer> where = 
                    qb.where().eq("store", ORMLiteUtils.createArg(store));
            
            if (missingKeyAlias == MissingKeyAlias.NOT_ALLOWED) {
                where.and().isNotNull("keyalias");
            }
            
            // Offset and limit count rows returned by the query built here, narrowed only by the
            // criteria it holds.
            if (firstResult != null) {
                qb.offset(firstResult);
            }
            
            if (maxResults != null) {
                qb.limit(maxResults);
            }            
            
            if (certSelector instanceof X509CertSelector)
            {
                try {
                    optimizeWhere((X509CertSelector) certSelector, where);
                }
                catch (IOException e) {
                    throw new CertStoreException(e);
                }
            }
            
            return certStoreDAO.iterator(qb.prepare());            
        }
        catch (SQLException e) {
            throw new CertStoreException(e);
        }            
    }
    
    @Override
    public CloseableIterator<? extends X509CertStoreEntry> getCertStoreIterator(
            CertSelector certSelector,
            MissingKeyAlias missingKeyAlias, 
            Integer firstResult, Integer maxResults) 
    throws CertStoreException 
    {
        // The selector travels with the select iterator into the entry iterator.
        return new X509CertStoreEntryIterator(createOptimizedSelectIterator(certSelector,
                missingKeyAlias, firstResult, maxResults), certSelector);
    }
    
    @Override
    public Collection<X509Certificate> getCertificates(CertSelector selector) 
    throws CertStoreException 
    {
        // Reads all matching certificates into a list; the iterator is closed in finally whether
        // or not reading fails.
        CloseableIterator<X509Certificate> it = getCertificateIterator(selector);
        
        try {
            return CloseableIteratorUtils.toList(it);
        }
        catch (CloseableIteratorException e) {
            throw new CertStoreException(e);
        }
        finally {
            CloseableIteratorUtils.closeQuietly(it);
        }
    }    
    
    @Override
    public CloseableIterator<X509Certificate> getCertificateIterator(CertSelector selector) 
    throws CertStoreException 
    {
        // No key-alias filter and no paging, so every row that passes the store and selector
        // criteria is read.
        return new X509CertStoreCertificateIterator(
                createOptimizedSelectIterator(selector, null, null, null), selector);
    }
    
    /**
     * Returns the email rows of one entry; as in deleteEmails, the entry must be an
     * X509CertStoreEntryEntity.
     */
    protected List<CertificateEmailEntity> getCertificateEmailEntities(X509CertStoreEntry entry) 
    throws SQLException
    {
        QueryBuilder<CertificateEmailEntity, Integer> qb = emailDAO.queryBuilder();
        
        qb.where().eq("certificate_id", ((X509CertStoreEntryEntity) entry).getId());
        
        return emailDAO.query(qb.prepare());
    }
    
    protected List<CertificateEmailEntity> getAllCertificateEmailEntities() 
    throws SQLException
    {        
        // Reads email rows from every store, since there is no store filter here.
        return emailDAO.queryForAll();
    }    

    @Override
    public void setStoreEventListener(X509StoreEventListener eventListener) {
        // Replaces any listener set earlier; passing null stops events.
        this.eventListener.set(eventListener);
    }

    private void fireChangeEvent() 
    {
        // Read once into a local so the null check and the call use the same listener even if
        // another thread replaces it.
        X509StoreEventListener listener = eventListener.get();
        
        if (listener != null) {
            listener.onChange();
        }
    }
}
