package com.calvoria.android.common.workflow;

import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import mitm.common.security.X509CertificateEvent;

/**
 * Adds certificates to a certificate store, leaving out the ones it already holds.
 */
public interface CertificateWorkflow
{
    /**
     * Returns true if the certificate was added, false if the store already held it.
     */
    boolean addCertificate(X509Certificate certificate)
    throws CertStoreException;

    /**
     * Adds the certificates one by one and returns how many were added. The event (may be null) is
     * told of each certificate after it is handled, and stops the batch by returning true.
     */
    int addCertificates(Collection<? extends X509Certificate> certificates, X509CertificateEvent event)
    throws CertStoreException;
}
