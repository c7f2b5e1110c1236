/*
 * Declares the S/MIME options held as saveable hierarchical properties: the signing algorithm, the
 * encryption algorithm, the sign mode and the recipient identification mode, each as a typed
 * setter and getter pair.
 */
package com.calvoria.android.application.settings;

import mitm.common.properties.SaveableHierarchicalProperties;
import mitm.common.security.smime.SMIMEEncryptionAlgorithm;
import mitm.common.security.smime.SMIMERecipientMode;
import mitm.common.security.smime.SMIMESignMode;
import mitm.common.security.smime.SMIMESigningAlgorithm;

public interface SMIMESettings extends SaveableHierarchicalProperties 
{
    /**
     * In SMIMESettingsImpl every getter of this interface returns a fixed non-null default when
     * nothing usable is stored.
     */
    void setSigningAlgorithm(SMIMESigningAlgorithm signingAlgorithm);
    SMIMESigningAlgorithm getSigningAlgorithm();

    void setEncryptionAlgorithm(SMIMEEncryptionAlgorithm algorithm);
    SMIMEEncryptionAlgorithm getEncryptionAlgorithm();
    
    /*
     * Controls what data is signed
     */
    void setSignMode(SMIMESignMode signMode);
    SMIMESignMode getSignMode();
    
    /*
     * Controls how recipients are identified
     */
    void setRecipientMode(SMIMERecipientMode recipientMode);
    SMIMERecipientMode getRecipientMode();
}
