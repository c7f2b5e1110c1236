/*
 * Persists CRL download parameters in SharedPreferences under keys that start with "crl.". It
 * implements both the getters from CRLDownloadParameters and the setters added by CRLSettings.
 * Every value goes through HierarchicalPropertiesUtils as a long or a boolean, and each getter
 * passes the default used when nothing is stored. A checked HierarchicalPropertiesException from
 * either direction is rethrown as HierarchicalPropertiesRuntimeException, since neither
 * interface's methods declare it.
 */
package com.calvoria.android.application.settings;

import android.content.SharedPreferences;

import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.HierarchicalPropertiesUtils;
import mitm.common.security.crypto.Encryptor;
import mitm.common.util.SizeUtils;

public class CRLSettingsImpl extends SharedPreferencesHierarchicalProperties implements CRLSettings 
{
	private static final String BASE = "crl.";
	
    private static final String TOTAL_TIMEOUT_PROP_NAME = BASE + "totalTimeout";
    private static final String CONNECT_TIMEOUT_PROP_NAME = BASE + "connectTimeout";
    private static final String READ_TIMEOUT_PROP_NAME = BASE + "readTimeout";
    private static final String MAX_BYTES_PROP_NAME = BASE + "maxBytes";
    private static final String HTTP_ENABLED_PROP_NAME = BASE + "httpEnabled";
    private static final String LDAP_ENABLED_PROP_NAME = BASE + "ldapEnabled";
    
    public CRLSettingsImpl(SharedPreferences sharedPreferences, Encryptor encryptor)
    {
        super(sharedPreferences, encryptor);
    }

    @Override
    public void setTotalTimeout(long timeout)
    {
    	try {
			// The value is stored as given, with no range check, so zero or negative values are
			// saved unchanged; the other long setters below behave the same way.
			HierarchicalPropertiesUtils.setLong(this, TOTAL_TIMEOUT_PROP_NAME, timeout, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public long getTotalTimeout()
    {
    	try {
			// Default 300000 when unset, five times the 60000 default of both the connect and read
			// timeouts.
			return HierarchicalPropertiesUtils.getLong(this, TOTAL_TIMEOUT_PROP_NAME, 
					300000L, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }
    
    @Override
	public void setConnectTimeout(long timeout)
	{
    	try {
			HierarchicalPropertiesUtils.setLong(this, CONNECT_TIMEOUT_PROP_NAME, timeout, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public long getConnectTimeout()
	{
      	try {
    			// Default 60000, the same as the read timeout default.
    			return HierarchicalPropertiesUtils.getLong(this, CONNECT_TIMEOUT_PROP_NAME, 
    					60000L, false);
    		} catch (HierarchicalPropertiesException e) {
    			throw new HierarchicalPropertiesRuntimeException(e);
    		}
	}
	
    @Override
	public void setReadTimeout(long timeout)
	{
    	try {
			HierarchicalPropertiesUtils.setLong(this, READ_TIMEOUT_PROP_NAME, timeout, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public long getReadTimeout()
	{
    	try {
			return HierarchicalPropertiesUtils.getLong(this, READ_TIMEOUT_PROP_NAME, 
					60000L, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}
	
    @Override
	public void setMaxBytes(long maxBytes)
	{
    	try {
			// Written as a long with no lower or upper bound applied here.
			HierarchicalPropertiesUtils.setLong(this, MAX_BYTES_PROP_NAME, maxBytes, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public long getMaxBytes()
	{
    	try {
			// SizeUtils.MB is cast to long so the default matches this method's long type.
			return HierarchicalPropertiesUtils.getLong(this, MAX_BYTES_PROP_NAME, 
					(long) SizeUtils.MB, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public void setHttpEnabled(boolean httpEnabled)
	{
    	try {
			HierarchicalPropertiesUtils.setBoolean(this, HTTP_ENABLED_PROP_NAME, httpEnabled, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public boolean isHttpEnabled()
	{
    	try {
			// Default true; HTTP and LDAP are stored under separate keys, so turning one off
			// leaves the other's stored value as it is.
			return HierarchicalPropertiesUtils.getBoolean(this, HTTP_ENABLED_PROP_NAME, 
						true, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

    @Override
	public void setLDAPEnabled(boolean ldapEnabled)
	{
    	try {
			HierarchicalPropertiesUtils.setBoolean(this, LDAP_ENABLED_PROP_NAME, ldapEnabled, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}

	@Override
	public boolean isLDAPEnabled()
	{
    	try {
			// Default true, the same as HTTP, so with no stored settings both transports report
			// enabled.
			return HierarchicalPropertiesUtils.getBoolean(this, LDAP_ENABLED_PROP_NAME, 
					true, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
	}
}
