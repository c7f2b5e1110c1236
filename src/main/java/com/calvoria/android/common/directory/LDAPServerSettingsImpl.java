/*
 * Holds the connection, search and bind settings for one LDAP server as a mutable bean. It starts
 * with defaults: port 389, subtree scope, no bind, a single certificate attribute and a 30 second
 * time limit. Custom writeObject and readObject replace default serialization. writeObject writes
 * a version number and then every field in a fixed order, and readObject checks that number and
 * reads the fields back in the same order, so the two methods must be changed together. The bind
 * DN and password come last and are read in a guarded block, so a stream that ends before them
 * still loads, with both left null.
 */
package com.calvoria.android.common.directory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import mitm.common.util.SizeUtils;

import org.apache.commons.lang.SerializationException;

public class LDAPServerSettingsImpl implements LDAPServerSettings, Serializable
{
    /**
     * Besides its usual role, this value is written as the first long of every stream and compared
     * on read, so changing it makes all previously stored settings fail to load with a
     * SerializationException.
     */
    private static final long serialVersionUID = -344677808532107468L;
    private String name;
    private boolean enabled = true;
    private String host;
    private int port = 389;
    private String baseDN;
    private SearchScope searchScope = SearchScope.SUB;
    private LDAPBindAuthMode authMode = LDAPBindAuthMode.NO_BIND;
    /**
     * By default only the "usercertificate;binary" attribute is requested.
     */
    private String[] attributes = new String[]{"usercertificate;binary"};
    private String rawFilter;
    private boolean useSSL;
    private boolean enableStartTLS;
    private boolean trustAllCertifcates;
    private int timeLimitSeconds = 30;
    private long connectTimeout = 60 * 1000;
    private long responseTimeout = 30 * 1000;
    private int maxMessageSize = 64 * SizeUtils.KB;
    private String bindDN;
    private String password;
    
    /**
     * Only the name is set here and it has no setter, so it stays fixed for the object's life;
     * every other field keeps its initializer default until a setter changes it.
     */
    public LDAPServerSettingsImpl(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String getHost() {
        return host;
    }
    
    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }
    
    @Override
    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }
    
    @Override
    public String getBaseDN() {
        return baseDN;
    }

    @Override
    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    @Override
    public SearchScope getSearchScope() {
        return searchScope;
    }
    
    @Override
    public void setAuthMode(LDAPBindAuthMode authMode) {
        this.authMode = authMode;
    }

    @Override
    public LDAPBindAuthMode getAuthMode() {
        return authMode;
    }
    
    @Override
    public void setAttributes(String[] attributes) {
        // The array is kept by reference, not copied, so later changes a caller makes to it also
        // change these settings.
        this.attributes = attributes;
    }

    @Override
    public String[] getAttributes() {
        // Returns the stored array itself, so changes made to the result change these settings
        // too.
        return attributes;
    }
        
    @Override
    public void setRawFilter(String rawFilter) {
        this.rawFilter = rawFilter;
    }

    @Override
    public String getRawFilter() {
        return rawFilter;
    }
    
    @Override
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    @Override
    public boolean isUseSSL() {
        return useSSL;
    }

    @Override
    public void setEnableStartTLS(boolean enableStartTLS) {
        this.enableStartTLS = enableStartTLS;
    }

    @Override
    public boolean isEnableStartTLS() {
        return enableStartTLS;
    }
    
    @Override
    public void setTrustAllCertificates(boolean trustAllCertifcates) {
        this.trustAllCertifcates = trustAllCertifcates;
    }

    @Override
    public boolean isTrustAllCertificates() {
        return trustAllCertifcates;
    }

    @Override
    public void setTimeLimitSeconds(int timeLimitSeconds) {
        this.timeLimitSeconds = timeLimitSeconds;
    }

    @Override
    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }
        
    @Override
    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public long getConnectTimeout() {
        return connectTimeout;
    }
    
    @Override
    public void setResponseTimeout(long responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    @Override
    public long getResponseTimeout() {
        return responseTimeout;
    }

    @Override
    public void setMaxMessageSize(int maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    @Override
    public int getMaxMessageSize() {
        return maxMessageSize;
    }
    
    @Override
    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    @Override
    public String getBindDN() {
        return bindDN;
    }
    
    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }
    
    /**
     * The write order here is the read order in readObject; inserting, removing or reordering a
     * field on one side only makes every later field come back wrong or fail to cast.
     */
    private void writeObject(ObjectOutputStream out) throws IOException 
    {
        /*
         * The version is written explicitly so that it can be checked when the object is read back.
         */
        out.writeLong(serialVersionUID);
        // Strings, enums and the attribute array go through writeObject, so a null value is
        // written as null and restored as null.
        out.writeObject(name);
        out.writeBoolean(enabled);
        out.writeObject(host);
        out.writeInt(port);
        out.writeObject(baseDN);
        out.writeObject(searchScope);
        out.writeObject(authMode);
        out.writeObject(attributes);
        out.writeObject(rawFilter);
        out.writeBoolean(useSSL);
        out.writeBoolean(enableStartTLS);
        out.writeBoolean(trustAllCertifcates);
        out.writeInt(timeLimitSeconds);
        out.writeLong(connectTimeout);
        out.writeLong(responseTimeout);
        out.writeInt(maxMessageSize);
        out.writeObject(bindDN);
        out.writeObject(password);
    }

    /**
     * No constructor or field initializer of this class runs during deserialization, so every
     * field holds exactly what the stream supplies, or Java's default (null, false, 0) if it is
     * never read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
        long version = in.readLong();
        
        // Any mismatch, such as data written under a different serialVersionUID, stops the read
        // before any field is assigned.
        if (version != serialVersionUID) {
            throw new SerializationException("Version expected '" + serialVersionUID + "' but got '" + version);
        }
        
        name = (String) in.readObject();
        enabled = in.readBoolean();
        host = (String) in.readObject();
        port = in.readInt();
        baseDN = (String) in.readObject();
        searchScope = (SearchScope) in.readObject();
        authMode = (LDAPBindAuthMode) in.readObject();
        attributes = (String[]) in.readObject();
        rawFilter = (String) in.readObject();
        useSSL = in.readBoolean();
        enableStartTLS = in.readBoolean();
        trustAllCertifcates = in.readBoolean();
        timeLimitSeconds = in.readInt();
        connectTimeout = in.readLong();
        responseTimeout = in.readLong();
        maxMessageSize = in.readInt();
        
        /*
         * bindDN and password are optional; older stored data may not contain them
         */
        try {
            // If the stream ends after maxMessageSize, this read throws, the exception is
            // swallowed below and bindDN and password stay null. A password is read only after a
            // non-null bind DN, so a stored password with a null bind DN is not restored. The
            // catch also swallows a ClassCastException from a value of the wrong type.
            Object bindDNobject = in.readObject();
            if (bindDNobject != null)
            {
                bindDN = (String) bindDNobject;
    
                Object passwordObject = in.readObject();
                if (passwordObject != null) {
                    password = (String) passwordObject;
                }
            }
        }
        catch (Exception e) {
            // ignore
        }
    }    

}
