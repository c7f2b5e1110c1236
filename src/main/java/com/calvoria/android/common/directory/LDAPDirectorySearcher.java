/*
 * Finds X.509 certificates on an LDAP server described by LDAPServerSettings, using the UnboundID
 * SDK. Each call to searchCertificates opens a new connection, either over SSL or upgraded with
 * StartTLS when enabled. It binds when a bind DN is set, then builds a filter from either the raw
 * format string or the search parameters and runs one search. Each non-null value of each returned
 * attribute is parsed as certificate data and collected into a set, and the connection is closed
 * on every path out.
 */
package com.calvoria.android.common.directory;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import mitm.common.security.certificate.CertificateUtils;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;
import mitm.common.util.SizeUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPDirectorySearcher implements DirectorySearcher
{
    private static final Logger logger = LoggerFactory.getLogger(LDAPDirectorySearcher.class);

    /**
     * Read on every search, so changes made through the settings' setters after construction apply
     * to later searches.
     */
    private LDAPServerSettings serverSettings;

    /*
     * The maximum certificate size
     */
    private int MAX_CERTIFICATE_SIZE = 64 * SizeUtils.KB;
    
    public LDAPDirectorySearcher(LDAPServerSettings serverSettings)
    {
        Check.notNull(serverSettings, "serverSettings");
        
        this.serverSettings = serverSettings;
    }

    /**
     * Maps the local scope enum onto the SDK's; a null scope makes the switch throw
     * NullPointerException.
     */
    private com.unboundid.ldap.sdk.SearchScope toUnboundidSearchScope(SearchScope searchScope)
    {
        switch(searchScope)
        {
            case BASE: return com.unboundid.ldap.sdk.SearchScope.BASE;
            case ONE: return com.unboundid.ldap.sdk.SearchScope.ONE;
            case SUB: return com.unboundid.ldap.sdk.SearchScope.SUB;
            case SUBORDINATE_SUBTREE: return com.unboundid.ldap.sdk.SearchScope.SUBORDINATE_SUBTREE;
            default: throw new IllegalArgumentException("Unsupported SearchScope " + searchScope);
        }
    }
    
    @Override
    public Collection<X509Certificate> searchCertificates(SearchParameters searchParameters)
    throws DirectoryException
    {
        LDAPConnection connection = null;

        try {
            // A HashSet, so a certificate found in several entries or attributes is returned once,
            // since X509Certificate equality compares the encoded form.
            Collection<X509Certificate> certificates = new HashSet<>();
            
            LDAPConnectionOptions connectionOptions = new LDAPConnectionOptions();
            
            // Abandoning a timed-out operation tells the server to stop working on it instead of
            // leaving it running.
            connectionOptions.setAbandonOnTimeout(true);
            // The settings hold milliseconds as long, but these options take int, hence the
            // narrowing casts.
            connectionOptions.setConnectTimeoutMillis((int) serverSettings.getConnectTimeout());
            connectionOptions.setResponseTimeoutMillis((int) serverSettings.getResponseTimeout());
            connectionOptions.setMaxMessageSize(serverSettings.getMaxMessageSize());
            // Referrals are followed automatically, so results may come from servers other than
            // the configured host.
            connectionOptions.setFollowReferrals(true);

            SSLUtil sslUtil = null;
            
            // sslUtil stays null unless SSL or StartTLS is on, and it is dereferenced below only
            // under those same two flags.
            if (serverSettings.isUseSSL() || serverSettings.isEnableStartTLS())
            {
                if (serverSettings.isTrustAllCertificates()) {
                    // TrustAllTrustManager accepts any server certificate chain; the other branch
                    // uses the JVM's default trust managers.
                    sslUtil = new SSLUtil(new TrustAllTrustManager());
                }
                else {
                    sslUtil = new SSLUtil();
                }
            }
            
            if (serverSettings.isUseSSL()) {
                // With SSL the socket is encrypted from the start; otherwise a plain connection is
                // opened, which StartTLS may upgrade below.
                connection = new LDAPConnection(sslUtil.createSSLSocketFactory(), connectionOptions);
            }
            else {
                connection = new LDAPConnection(connectionOptions);
            }
            
            connection.connect(serverSettings.getHost(), serverSettings.getPort());

            if (serverSettings.isEnableStartTLS())
            {
                // StartTLS upgrades the connection that is already open; when both SSL and
                // StartTLS are set, the request is sent over the SSL connection as well.
                ExtendedResult extendedResult = connection.processExtendedOperation(
                        new StartTLSExtendedRequest(sslUtil.createSSLContext()));
                if (extendedResult.getResultCode() != ResultCode.SUCCESS)
                {
                    // The handlers below do not catch this DirectoryException, so it reaches the
                    // caller unchanged once finally has closed the connection.
                    throw new DirectoryException("Connection is not secured with TLS.");
                }
            }

            // Binding comes after the StartTLS step, so with StartTLS on, the bind DN and password
            // travel over the upgraded connection.
            bind(connection);
            
            // A null base DN is searched as the empty DN. The attribute list limits which
            // attributes the server returns, and only those attributes are parsed for
            // certificates.
            SearchRequest searchRequest = new SearchRequest(
                    StringUtils.defaultString(serverSettings.getBaseDN()),
                    toUnboundidSearchScope(serverSettings.getSearchScope()),
                    buildSearchFilter(searchParameters),
                    serverSettings.getAttributes()
            );
            
            searchRequest.setTimeLimitSeconds(serverSettings.getTimeLimitSeconds());
            // The size limit comes from the caller's parameters, while the time limit comes from
            // the server settings.
            searchRequest.setSizeLimit(searchParameters.getSizeLimit());
            
            SearchResult searchResult;
            
            try {
                searchResult = connection.search(searchRequest);
            }
            catch (LDAPSearchException e)
            {
                /*
                 * Also use the search result carried by the exception
                 */
            	logger.debug("Exception during search", e);
            	
                // Failures such as an exceeded size or time limit still carry the entries received
                // so far, and those are parsed. Because every LDAPSearchException ends up here, a
                // failed search returns whatever certificates its result holds, which may be none.
                searchResult = e.getSearchResult();
            }

            // The null and count checks here, and the later checks for null or empty values, make
            // a missing or empty result fall through to an empty set.
            if (searchResult != null && searchResult.getEntryCount() > 0)
            {
                List<SearchResultEntry> searchEntries = searchResult.getSearchEntries();

                if (CollectionUtils.isNotEmpty(searchEntries))
                {
                    for (SearchResultEntry searchResultEntry : searchEntries)
                    {
                        if (searchResultEntry == null) {
                            continue;
                        }
                        
                        Collection<Attribute> attributes = searchResultEntry.getAttributes();
                        
                        if (CollectionUtils.isNotEmpty(attributes))
                        {
                            parseAttributes(attributes, certificates);
                        }
                    }
                }
            }

            // Returns an empty set, not null, when nothing matched.
            return certificates;
        }
        catch (LDAPException e) {
        	// LDAPException covers connect, StartTLS, bind and filter parsing failures;
        	// GeneralSecurityException comes from creating the SSL socket factory or context.
        	throw new DirectoryException(e);
        }
        catch (GeneralSecurityException e) {
            throw new DirectoryException(e);
        }
        finally {
            if (connection != null) {
                // Runs on success and on failure alike, including after a failed connect, since
                // the connection object exists before connect is called.
                connection.close();
            }
        }
    }

    /*
     * Authenticates if the bind DN is set.
     * 
     * @param connection
     * @throws LDAPException
     */
    private void bind(LDAPConnection connection)
    throws LDAPException
    {
        // Only a null bind DN skips the bind, and an empty string still binds. Without a bind, the
        // search runs as an anonymous user.
        if (serverSettings.getBindDN() != null) 
        {
            connection.bind(serverSettings.getBindDN(), serverSettings.getPassword());
        }
    }
    
    /*
     * Returns the value encoded for use in an LDAP filter.
     */
    private String encodeRawParameter(String rawValue)
    {
        // A null value becomes empty, and filter special characters are escaped, so an email of
        // a*b is inserted as a\2ab and cannot add wildcards or extra filter terms.
        return Filter.encodeValue(StringUtils.defaultString(rawValue));
    }    
    
    private Filter createFilter(String name, String value, SearchMatch searchMatch)
    {
        // A missing match mode defaults to substring matching.
        if (searchMatch == null) {
            searchMatch = SearchMatch.SUBSTRING;
        }
        
        switch(searchMatch)
        {
            case APPROXIMATE: return Filter.createApproximateMatchFilter(name, value);
            case EQUALITY: return Filter.createEqualityFilter(name, value);
            // Only the middle component is given, so for cn and Ann this yields (cn=*Ann*), which
            // matches the value anywhere in the attribute.
            case SUBSTRING: return Filter.createSubstringFilter(name, null, new String[] {value}, null);
            default: throw new IllegalArgumentException("Unknown searchMatch: " + searchMatch);
        }
    }
    
	/*
	 * Returns the filter for searching. If the serverSettings contain a non blank rawFilter the 
	 * searchParameters will be injected in the filter. 
	 * 
	 * If the rawFilter is blank a filter will be build using the search parameters
     */
    private Filter buildSearchFilter(SearchParameters searchParameters)
    throws LDAPException
    {
        String rawFilter = serverSettings.getRawFilter();
        
        Filter searchFilter;
        
        // Blank also covers whitespace-only strings, which take the path that builds the filter
        // from the parameters.
        if (StringUtils.isBlank(rawFilter))
        {
            List<Filter> components = new LinkedList<Filter>();

            // Uses isNotEmpty rather than isNotBlank, so a name made only of spaces still adds a
            // cn term.
            if (StringUtils.isNotEmpty(searchParameters.getFullName()))
            {
                /*
                 * cn: Common Name
                 */
                components.add(createFilter("cn", searchParameters.getFullName(), searchParameters.getSearchMatch()));
            }
            if (StringUtils.isNotEmpty(searchParameters.getEmail()))
            {
                /*
                 * mail: Email Address
                 */
                components.add(createFilter("mail", searchParameters.getEmail(), searchParameters.getSearchMatch()));
            }
            if (StringUtils.isNotEmpty(searchParameters.getCompany()))
            {
                /*
                 * o: Organization
                 */
                components.add(createFilter("o", searchParameters.getCompany(), searchParameters.getSearchMatch()));
            }
            
            // With name Ann, email ex and the default match mode, the two terms give
            // (&(cn=*Ann*)(mail=*ex*)); a single term is used on its own, and with no parameters
            // the cn=* presence filter matches every entry that has a common name.
            if (components.size() == 0)
            {
                searchFilter = Filter.create("cn=*");
            }
            else if (components.size() == 1) 
            {
                searchFilter = components.get(0);
            }
            else 
            {
                searchFilter = Filter.createANDFilter(components);
            }
        }
        else
        {
            // The arguments are positional, so %1$s is the name, %2$s the email and %3$s the
            // company. Each is escaped first, so a raw filter of (mail=%2$s) with email a(b
            // becomes (mail=a\28b).
            searchFilter = Filter.create(String.format(rawFilter,
                    encodeRawParameter(searchParameters.getFullName()),
                    encodeRawParameter(searchParameters.getEmail()),
                    encodeRawParameter(searchParameters.getCompany())
            ));
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP filter " + searchFilter.toString());
        }
        
        return searchFilter;
    }
    
    /*
     * Parses the certificates from the LDAP attributes and adds them to certificates.
     * 
     * @param attributes
     * @param certificates
     * @throws DirectoryException
     */
    private void parseAttributes(Collection<Attribute> attributes, 
            Collection<X509Certificate> certificates)
    throws DirectoryException
    {
        for (Attribute attribute : attributes)
        {
            if (attribute == null) {
                continue;
            }

            // getValueByteArrays returns each value's raw bytes, so binary certificate attributes
            // are read without any string conversion.
            byte[][] values = attribute.getValueByteArrays();
           
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    byte[] data = values[i];
                    
                    if (data != null)
                    {
                        // Checked before parsing, so an oversized value never reaches the
                        // certificate parser.
                        if (data.length > MAX_CERTIFICATE_SIZE) {
                            throw new DirectoryException("Certificate size exceeds " + 
                                    MAX_CERTIFICATE_SIZE);
                        }
                        
                        try {
                            // One value may yield several certificates, and all of them are added.
                            // A parse failure reported as CertificateException aborts the whole
                            // search rather than skipping that value.
                            Collection<X509Certificate> result = CertificateUtils.readX509Certificates(
                                    new ByteArrayInputStream(data));

                            if (result != null)
                            {
                                certificates.addAll(result);
                            }
                        }
                        catch (CertificateException e) {
                            throw new DirectoryException(e);
                        }
                        catch (NoSuchProviderException e) {
                            throw new DirectoryException(e);
                        }
                    }
                }
            }
        }
    }
}
