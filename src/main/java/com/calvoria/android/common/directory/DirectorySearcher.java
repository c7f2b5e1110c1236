/*
 * Contract for looking up X.509 certificates in a directory from search parameters, with failures
 * reported as DirectoryException.
 */
package com.calvoria.android.common.directory;

import java.security.cert.X509Certificate;
import java.util.Collection;

public interface DirectorySearcher
{
	/**
	 * Searches the directory for matching certificates
	 */
    Collection<X509Certificate> searchCertificates(SearchParameters searchParameters) throws DirectoryException;
}
