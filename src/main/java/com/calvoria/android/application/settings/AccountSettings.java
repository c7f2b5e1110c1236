/*
 * Declares the per-account sending options kept in saveable hierarchical properties: the sender,
 * the signer thumbprint, BCC handling, the sign and encrypt flags, and a signature line with a
 * switch that says whether to add it.
 */
package com.calvoria.android.application.settings;

import mitm.common.properties.SaveableHierarchicalProperties;

public interface AccountSettings extends SaveableHierarchicalProperties 
{
    /**
     * These pairs set no defaults themselves; AccountSettingsImpl supplies the fallback values
     * returned when nothing is stored.
     */
    void setSender(String value);
    String getSender();

    /*
     * Sender certificate
     */
    void setSignerThumbprint(String thumbprint);
    String getSignerThumbprint();
    
    void setBccAddress(String bccAddress);
    String getBccAddress();

    void setBccToSelf(boolean bccToSelf);
    boolean isBccToSelf();

    void setSign(boolean value);
    boolean isSign();

    void setEncrypt(boolean value);
    boolean isEncrypt();

    void setSigLine(String sigLine);
    String getSigLine();
    
    void setAddSigLine(boolean addSigLine);
    boolean isAddSigLine();
}
