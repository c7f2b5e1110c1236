/*
 * Seeds the LDAP directory settings with one default server, but only when no server settings
 * exist yet. call() puts the emptiness check and the insert in one database transaction, so both
 * see the same state and a failure while adding rolls the change back. The failure then reaches
 * onException, which logs it.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.directory.DirectoryException;
import com.calvoria.android.common.directory.LDAPServerSettings;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

import mitm.common.util.CollectionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDefaultLDAPServersTask extends SafeAsyncTask<Void>
{
	private static final Logger logger = LoggerFactory.getLogger(AddDefaultLDAPServersTask.class);

	private final LDAPServerSettingsManager ldapManager;
	private final TransactionManager transactionManager;
	
	public AddDefaultLDAPServersTask(LDAPServerSettingsManager ldapManager, 
			TransactionManager transactionManager) 
	{
		this.ldapManager = ldapManager;
		this.transactionManager = transactionManager;
	}
	
	private void addDefaultLDAPServers() throws DirectoryException
	{
		// The settings object is created under the name DFN, filled in, and only then stored
		// through addOrUpdate.
		LDAPServerSettings settings = ldapManager.createLDAPServerSettings("DFN");

		settings.setHost("ldap.pca.dfn.de");
		settings.setBaseDN("o=DFN-Verein,c=DE");
		// Uses plain LDAP port 389 and upgrades the connection with StartTLS rather than using a
		// separate TLS port.
		settings.setPort(389);
		settings.setEnableStartTLS(true);
		
		ldapManager.addOrUpdate(settings);
	}

	@Override
	public Void call() throws Exception 
	{
		transactionManager.callInTransaction(new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				// If every server is later deleted, the list is empty again and the default is
				// re-added on the next run.
				if (CollectionUtils.isEmpty(ldapManager.getAllServerSettings()))
				{
					logger.info("*** Adding default LDAP servers ***");
					addDefaultLDAPServers();
					logger.info("*** Finish adding default LDAP servers  ***");
				}
				
				return null;
			}
		});
		
		return null;
	}
	
	@Override
	protected void onException(Exception e) 
	{
		logger.error("*** Error adding default LDAP servers ***", e);
	}
}
