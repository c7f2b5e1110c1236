/*
 * Keeps two key store options in SharedPreferences under keys that start with "smime.": a
 * passphrase timeout stored as an integer and an encrypted key store password stored as a byte
 * array. Both go through HierarchicalPropertiesUtils, with checked exceptions rethrown unchecked
 * because the interface declares none. clearKeyStorePassword is the one method that skips those
 * helpers and passes null directly to setProperty.
 */
package com.calvoria.android.application.settings;

import android.content.SharedPreferences;

import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.HierarchicalPropertiesUtils;
import mitm.common.security.crypto.Encryptor;

public class KeyStoreSettingsImpl extends SharedPreferencesHierarchicalProperties implements KeyStoreSettings 
{
	/**
	 * SMIMESettingsImpl uses the same prefix, but the key names here (passphraseTimeout,
	 * keyStorePassword) differ from the names used there, so the two classes do not overwrite each
	 * other's entries.
	 */
	private static final String BASE = "smime.";
	
	private static final String PASSPHRASE_TIMEOUT_PROP_NAME = BASE + "passphraseTimeout";
    private static final String KEYSTORE_PASSWORD_PROP_NAME = BASE + "keyStorePassword";
    
	public KeyStoreSettingsImpl(SharedPreferences sharedPreferences, Encryptor encryptor)
	{
        super(sharedPreferences, encryptor);
	}

    @Override
    public void setPassphraseTimeout(int timeoutSeconds)
    {
    	try {
			// The value is saved as given; this class does not check whether it is zero or
			// negative.
			HierarchicalPropertiesUtils.setInteger(this, PASSPHRASE_TIMEOUT_PROP_NAME, timeoutSeconds, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public int getPassphraseTimeout()
    {
    	try {
			// Default 60, which is 60 seconds in the unit the interface states.
			return HierarchicalPropertiesUtils.getInteger(this, PASSPHRASE_TIMEOUT_PROP_NAME, 
					60, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }
    
    @Override
    public void setEncryptedKeyStorePassword(byte[] encryptedKeyStorePassword)
    {
    	try {
			HierarchicalPropertiesUtils.setBinary(this, KEYSTORE_PASSWORD_PROP_NAME, encryptedKeyStorePassword, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public byte[] getEncryptedKeyStorePassword()
    {
    	try {
			// The null default gives the null result the interface promises when no password is
			// stored.
			return HierarchicalPropertiesUtils.getBinary(this, KEYSTORE_PASSWORD_PROP_NAME, 
					null, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    /*
     * Sets the property to null
     */
	@Override
	public void clearKeyStorePassword()
	{
        // Goes through setProperty rather than setBinary, since there are no bytes to encode.
        setProperty(KEYSTORE_PASSWORD_PROP_NAME, null, false);
	}
}
