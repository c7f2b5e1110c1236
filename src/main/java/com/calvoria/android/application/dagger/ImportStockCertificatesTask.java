/*
 * Loads bundled certificates into two stores on first use: root certificates from the raw roots
 * resource go into rootStore, and intermediates go into certStore. call() runs the whole import
 * inside one database transaction. An error while reading or adding therefore rolls back both
 * stores, and onException then logs it.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.j256.ormlite.misc.TransactionManager;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.concurrent.Callable;

import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.CollectionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportStockCertificatesTask extends SafeAsyncTask<Void>
{
	private static final Logger logger = LoggerFactory.getLogger(ImportStockCertificatesTask.class);

	private final Context context;
	private final X509CertStoreExt certStore;
	private final X509CertStoreExt rootStore;
	private final TransactionManager transactionManager;
	
	public ImportStockCertificatesTask(Context context, X509CertStoreExt certStore, 
			X509CertStoreExt rootStore, TransactionManager transactionManager) 
	{
		this.context = context;
		this.certStore = certStore;
		this.rootStore = rootStore;
		this.transactionManager = transactionManager;
	}

	private void importCertificates(int id, X509CertStoreExt store) throws Exception
	{
		// try-with-resources closes the raw resource stream whether reading succeeds or throws.
		try (InputStream certificates = context.getResources().openRawResource(id))
		{
			Collection<X509Certificate> certs = CertificateUtils.readX509Certificates(certificates);
		
			// A resource that yields no certificates adds nothing.
			if (CollectionUtils.isNotEmpty(certs))
			{
				for (X509Certificate certificate : certs)
				{
					/*
					 * Only add certificates which are not yet in the store
					 */
					if (!store.contains(certificate)) {
						store.addCertificate(certificate);
					}
				}
			}
		}
	}

	@Override
	public Void call() throws Exception
	{
		transactionManager.callInTransaction(new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				// If either store already holds any certificate, the whole import is skipped. For
				// example, rootStore size 0 and certStore size 3 imports nothing.
				if (rootStore.size() == 0 && certStore.size() == 0)
				{
					logger.info("*** Importing stock certificates ***");
					importCertificates(R.raw.roots, rootStore);
					importCertificates(R.raw.intermediates, certStore);
					logger.info("*** Finish importing stock certificates ***");
				}
				
				return null;
			}
		});
		
		return null;
	}
	
	@Override
	protected void onException(Exception e) 
	{
		logger.error("*** Error importing stock certificates ***", e);
	}
}
