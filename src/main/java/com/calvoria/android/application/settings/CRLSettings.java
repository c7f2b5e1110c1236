/*
 * Extends the read-only CRL download parameters with setters, so the timeouts, the byte limit and
 * the HTTP and LDAP switches can be changed and saved as hierarchical properties.
 */
package com.calvoria.android.application.settings;

import mitm.common.properties.SaveableHierarchicalProperties;
import mitm.common.security.crl.CRLDownloadParameters;

public interface CRLSettings extends CRLDownloadParameters, SaveableHierarchicalProperties 
{
    public void setTotalTimeout(long timeout);
    
	public void setConnectTimeout(long timeout);

	public void setReadTimeout(long timeout);
	
	public void setMaxBytes(long maxBytes);

	public void setHttpEnabled(boolean httpEnabled);

	public void setLDAPEnabled(boolean ldapEnabled);
}
