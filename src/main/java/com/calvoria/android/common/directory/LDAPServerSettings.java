package com.calvoria.android.common.directory;

import java.io.Serializable;

/**
 * Defines the settings needed to connect to an LDAP server.
 */
public interface LDAPServerSettings extends Serializable
{
    /**
     * Returns whether the LDAP server is enabled.
     */
    boolean isEnabled();
    void setEnabled(boolean enabled);
    
    /**
     * The name of the LDAP server
     */
    String getName();
    
    /**
     * The host name  
     */
    String getHost();
    void setHost(String host);

    /**
     * The port of the LDAP server
     */
    int getPort();
    void setPort(int port);
    
    /**
     * If true SSL is used to connect to the server.
     */
    boolean isUseSSL();
    void setUseSSL(boolean useSSL);
    
    /**
     * If true the connection to the server will be upgraded to a secure connection using a StartTLS request.
     */
    boolean isEnableStartTLS();
    void setEnableStartTLS(boolean enableStartTLS);

    /**
     * Whether all certificates should be trusted
     */
    boolean isTrustAllCertificates();
    void setTrustAllCertificates(boolean trust);

    /**
     * The authentication mode used for bind.
     */
    LDAPBindAuthMode getAuthMode();
    void setAuthMode(LDAPBindAuthMode authMode);
    
    /**
     * The root DN of the server
     */
    String getBaseDN();
    void setBaseDN(String baseDN);
    
    /**
     * The search scope used for searching the directory.
     */
    SearchScope getSearchScope();
    void setSearchScope(SearchScope searchScope);
    
    /**
     * The string that contains a format string that will be used as the filter for searching the
     * LDAP server. The filter needs to have three arguments. One for the full name, one for 
     * the mail and one for the organization parameter. For example:
     * 
     * (&(|(cn=%1$s)(mail=*%2$s*)(o=%3$s))) 
     * 
     * If this rawFilter is blank a filter will automatically be constructed.
     */
    String getRawFilter();
    void setRawFilter(String filter);
 
    /**
     * The bindDN used for authentication. If null the bind will be skipped and an 
     * anonymous user will be used.
     */
    String getBindDN();
    void setBindDN(String bindDN);

    /**
     * The password to authenticate to the server
     */
    String getPassword();
    void setPassword(String password);

    /**
     * The time limit in seconds for a search operation.
     */
    int getTimeLimitSeconds();
    void setTimeLimitSeconds(int timelimit);
    
    /**
     * The time in milli seconds the client can use to connect to the LDAP server
     */
    long getConnectTimeout();
    void setConnectTimeout(long connectTimeout);
    
    /**
     * The time in milliseconds the client can wait for a response from the server
     */
    long getResponseTimeout();
    void setResponseTimeout(long timeout);
    
    /**
     * The maximum LDAP message size
     */
    int getMaxMessageSize();
    void setMaxMessageSize(int max);
    
    /**
     * The attributes that must be read when searching.
     */
    String[] getAttributes();
    void setAttributes(String[] attributes);
}
