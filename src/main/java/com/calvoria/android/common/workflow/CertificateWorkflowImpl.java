/*
 * Adds certificates to the wrapped store only after asking the store whether it already holds
 * them, so each call reports whether anything changed. addCertificates runs each element of a
 * batch through addCertificate and counts the true results. It hands every element to the optional
 * event, which can end the batch early.
 */
package com.calvoria.android.common.workflow;

import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import mitm.common.security.X509CertificateEvent;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.Check;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateWorkflowImpl implements CertificateWorkflow
{
    private final static Logger logger = LoggerFactory.getLogger(CertificateWorkflowImpl.class);

    private final X509CertStoreExt store;

    public CertificateWorkflowImpl(X509CertStoreExt store)
    {
        Check.notNull(store, "store");

        this.store = store;
    }

    @Override
    public boolean addCertificate(X509Certificate certificate)
    throws CertStoreException
    {
        Check.notNull(certificate, "certificate");

        // The check comes first because the return value must tell a new certificate from one
        // already held. A duplicate is never passed to the store again.
        if (store.contains(certificate)) {
            return false;
        }

        store.addCertificate(certificate, null);

        return true;
    }

    @Override
    public int addCertificates(Collection<? extends X509Certificate> certificates, X509CertificateEvent event)
    throws CertStoreException
    {
        int added = 0;

        if (certificates == null) {
            return added;
        }

        for (X509Certificate certificate : certificates)
        {
            // A null element is not added and not counted. The event below still receives it, as
            // null.
            if (certificate != null && addCertificate(certificate)) {
                added++;
            }

            // The event is asked after each element, whether or not it was added. For example,
            // take three certificates where the second is already stored and the event returns
            // true for the second. The loop then stops with added = 1, and the third is never
            // looked at.
            if (event != null && event.event(certificate))
            {
                logger.info("Adding certificates was canceled after {} were added.", added);

                break;
            }
        }

        return added;
    }
}
