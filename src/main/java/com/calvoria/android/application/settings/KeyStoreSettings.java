package com.calvoria.android.application.settings;

import mitm.common.properties.SaveableHierarchicalProperties;

public interface KeyStoreSettings extends SaveableHierarchicalProperties 
{
	/**
	 * Sets the passphrase timeout in seconds
	 */
    public void setPassphraseTimeout(int timeoutSeconds);

    /**
     * Returns the passphrase timeout in seconds
     */
    public int getPassphraseTimeout();

    /**
     * Expects the key store password in encrypted form.
     */
    public void setEncryptedKeyStorePassword(byte[] encryptedKeyStorePassword);
    
    /**
     * Returns the encrypted secret key password. If there is no password null will be returned.
     */
    public byte[] getEncryptedKeyStorePassword();
    
    /**
     * Afterwards getEncryptedKeyStorePassword reports no password.
     */
    public void clearKeyStorePassword();
}
