package com.calvoria.android.application.other;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.security.password.IncorrectPasswordException;

/**
 * Keeps the key store password encrypted under a passphrase. isPasswordSet decides whether a
 * password must be generated or can be recovered.
 */
public interface KeyStorePasswordManager {
	
	/*
	 * Returns true if the password is set
	 */
	boolean isPasswordSet();
	
	/*
	 * Creates a new random key store password using passphrase. Throws IllegalStateException if the password was already set.
	 */
	char[] generatePassword(char[] passphrase);
	
	/*
	 * Sets the key store password to password and uses passphrase to generate the key
	 */
	void setPassword(char[] password, char[] passphrase);

	/*
	 * Get the password from the store. Throws IllegalStateException if the password is not set.
	 */
	char[] getPassword(char[] passphrase) throws IncorrectPasswordException;
	
	/*
	 * Remove the password from the store
	 */
	void clearPassword() throws HierarchicalPropertiesException;
}
