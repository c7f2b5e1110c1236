/*
 * Fetches CRLs from an LDAP directory for ldap URIs when the download parameters enable LDAP.
 * downloadCRLs connects with timeouts, a message size limit and referral following taken from the
 * parameters. It then searches the subtree under the DN given by the URI path, for the attribute
 * named in the query or three revocation list attributes. Every binary value found goes through
 * parseCRL, which appends the decoded CRLs to one shared list. The connection is closed on every
 * path, and LDAP errors surface as CRLException.
 */
package com.calvoria.android.common.security.crl;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import mitm.common.security.SecurityFactoryFactoryException;
import mitm.common.security.crl.CRLDownloadHandler;
import mitm.common.security.crl.CRLDownloadParameters;
import mitm.common.security.crl.CRLUtils;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPCRLDownloadHandler implements CRLDownloadHandler
{
    private static final Logger logger = LoggerFactory.getLogger(LDAPCRLDownloadHandler.class);

    /*
     * The download parameters
     */
    private final CRLDownloadParameters downloadParameters;
    
    public LDAPCRLDownloadHandler(CRLDownloadParameters downloadParameters)
    {
        this.downloadParameters = downloadParameters;
    }
    
    @Override
    public boolean canHandle(URI uri)
    {
        Check.notNull(uri, "uri");

        String scheme = uri.getScheme();
        
        // Only the ldap scheme, in any case, is accepted, and only while LDAP downloads are
        // enabled.
        return scheme != null && scheme.equalsIgnoreCase("ldap") && downloadParameters.isLDAPEnabled();
    }
    
    @Override
    public Collection<? extends CRL> downloadCRLs(URI uri) throws IOException, CRLException
    {
        if (!canHandle(uri)) {
            throw new IllegalArgumentException("The uri cannot be handled by this handler.");
        }

        // Shared with parseCRL, which appends to it; it is returned empty when the search finds
        // nothing.
        List<CRL> crls = new LinkedList<CRL>();

        LDAPConnectionOptions connectionOptions = new LDAPConnectionOptions();
        
        // With abandon on timeout, a request that times out is abandoned on the server rather than
        // left running.
        connectionOptions.setAbandonOnTimeout(true);
        // The long parameters are narrowed with plain int casts, so values beyond the int range do
        // not keep their value.
        connectionOptions.setConnectTimeoutMillis((int) downloadParameters.getConnectTimeout()); 
        connectionOptions.setResponseTimeoutMillis((int) downloadParameters.getReadTimeout());
        // Caps each LDAP message; parseCRL separately checks every attribute value against the
        // same limit.
        connectionOptions.setMaxMessageSize((int) downloadParameters.getMaxBytes());
        connectionOptions.setFollowReferrals(true);
        
        LDAPConnection connection = new LDAPConnection(connectionOptions);
        
        // getPort returns -1 when the URI has no port; that case becomes the LDAP default 389
        // below.
        int port = uri.getPort();
        
        try
        {
            if (port == -1)
                port = 389;
            
            connection.connect(uri.getHost(), port);
            
            /*
             * The base DN relative to which all searches should be performed. This should be
             * everything in the URI path except the leading slash.
             */
            String baseDN = StringUtils.removeStart(uri.getPath(), "/");
            
            // The query part, when present and not blank, names the one attribute to fetch.
            String attribute = uri.getQuery();
            
            String[] attributes;
            
            if (StringUtils.isNotBlank(attribute)) {
                attributes = new String[] {attribute};
            }
            else {
                attributes = new String[] {
                    "certificateRevocationList;binary",
                    "authorityRevocationList;binary",
                    "deltaRevocationList;binary"
                };
            }

            // SUB scope searches the base entry and everything below it, and only the listed
            // attributes are returned.
            SearchResult result = connection.search(baseDN, SearchScope.SUB, "(objectClass=*)" /* a filter that will return all entries */, 
                    attributes);
            
            // Returning here still runs the finally block, so the connection is closed.
            if (result == null || result.getEntryCount() <= 0) {
                return crls;
            }
            
            List<SearchResultEntry> entries = result.getSearchEntries();
            
            if (CollectionUtils.isEmpty(entries)) {
                return crls;
            }
            
            // Null entries, attributes and values are skipped one by one instead of aborting the
            // whole download.
            for (SearchResultEntry entry : entries)
            {
                if (entry == null) {
                    continue;
                }
                
                Collection<Attribute> attrs = entry.getAttributes();
                
                if (CollectionUtils.isEmpty(attrs)) {
                    continue;
                }
                
                for (Attribute attr : attrs)
                {
                    if (attr == null) {
                        continue;
                    }
                    
                    byte[][] values = attr.getValueByteArrays();
                    
                    if (values == null) {
                        continue;
                    }

                    /*
                     * For each value of the attribute, we parse the CRL
                     */
                    for (int i = 0; i < values.length; i++)
                    {
                        byte[] crlBytes = values[i];
                        
                        if (crlBytes != null) {
                            // One attribute value may decode to several CRLs; all of them go into
                            // the shared list.
                            parseCRL(crlBytes, crls);
                        }
                    }
                }
            }
        } 
        catch (LDAPException e) {
            // Connect and search failures are reported as CRLException, the checked exception
            // callers already handle.
            throw new CRLException(e);
        }
        finally {
            connection.close();
        }
        
        return crls;
    }


    /**
     * Values larger than maxBytes are skipped with a warning rather than failing the download:
     * with a limit of 1000, a 1500-byte value is dropped and the other values are still parsed.
     */
    private void parseCRL(byte[] crlBytes, Collection<CRL> crls) throws CRLException
    {
        try
        {
            if (crlBytes.length > downloadParameters.getMaxBytes()) {
                logger.warn("Bytes returned by LDAP server exceed limit.");
                return;
            }
            
            Collection<? extends CRL> c = CRLUtils.readCRLs(new ByteArrayInputStream(
                    crlBytes));

            if (c == null || c.size() == 0) {
                logger.debug("No CRLs found in the downloaded stream.");
            }

            // Adds the parsed CRLs to the shared list, passing CRL.class as the filter type.
            CollectionUtils.copyCollectionFiltered(c, crls, CRL.class);
        } 
        catch (NoSuchProviderException e) {
            throw new CRLException(e);
        } 
        catch (CertificateException e) {
            throw new CRLException(e);
        } 
        catch (SecurityFactoryFactoryException e) {
            throw new CRLException(e);
        }
    }
}
