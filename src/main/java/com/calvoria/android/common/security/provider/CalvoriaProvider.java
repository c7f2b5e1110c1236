/*
 * Registers a JCA security provider named "calvoria" that maps a database key store, a cert store
 * and an X.509 certificate factory to their implementation classes. initialize lazily builds one
 * shared instance and adds it to the JVM provider list, and getProvider returns that instance, or
 * null until initialize has run.
 */
package com.calvoria.android.common.security.provider;

import com.calvoria.android.common.security.keystore.DatabaseKeyStore;

import java.security.Provider;
import java.security.Security;

import mitm.common.security.certstore.jce.X509CertStoreProvider;
import mitm.common.security.provider.X509CertificateFactory;

public class CalvoriaProvider extends Provider 
{
	private static final long serialVersionUID = -3732651865763895561L;
	
	/* The provider */
	private static CalvoriaProvider provider;
	
	public static final String PROVIDER = "calvoria";

	public static final String DATABASE_KEYSTORE = "DatabaseKeyStore";
	public static final String DATABASE_CERTSTORE = "DatabaseCertStore";
	
	public CalvoriaProvider()
	{
		super(PROVIDER, 1.0, "Calvoria provider.");

		put("KeyStore.DatabaseKeyStore", DatabaseKeyStore.class.getName());
		put("CertStore.DatabaseCertStore", X509CertStoreProvider.class.getName());
		put("CertificateFactory.X.509", X509CertificateFactory.class.getName());
		// The alias makes a lookup of CertificateFactory "X509" resolve to the "X.509" entry
		// above.
		put("Alg.Alias.CertificateFactory.X509","X.509");
	}
	
	public synchronized static CalvoriaProvider initialize()
	{
		// Because this check runs under the class lock, repeated calls add the provider to
		// Security only once.
		if (provider == null) {
			provider = new CalvoriaProvider();
			
			Security.addProvider(provider);
		}
		
		return provider;
	}
	
	public static Provider getProvider()
	{
		return provider;
	}
}
