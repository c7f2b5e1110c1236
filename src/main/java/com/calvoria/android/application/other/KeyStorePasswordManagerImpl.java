/*
 * Keeps the key store password in KeyStoreSettings, encrypted under the user's passphrase with
 * PBEncryption. The plaintext is a 16-byte MD5 digest of the password followed by the password
 * bytes. getPassword decrypts it, splits it at 16 and recomputes the digest. A wrong passphrase
 * therefore shows up as a digest mismatch or a decryption failure, and both are reported as
 * IncorrectPasswordException.
 */
package com.calvoria.android.application.other;

import com.calvoria.android.application.settings.KeyStoreSettings;

import javax.inject.Provider;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.security.digest.Digest;
import mitm.common.security.digest.Digests;
import mitm.common.security.password.IncorrectPasswordException;
import mitm.common.security.password.PBEncryption;
import mitm.common.security.password.PasswordGenerator;
import mitm.common.util.Check;
import mitm.common.util.MiscStringUtils;
import mitm.common.util.NotSuppostToHappenRuntimeException;

import org.apache.commons.lang.ArrayUtils;

public class KeyStorePasswordManagerImpl implements KeyStorePasswordManager {
	
	private static final int PASSWORD_LENGTH = 32;
	private static final int HASH_LENGTH = 16;
	
	private final Provider<KeyStoreSettings> settingsProvider;
	private final PBEncryption encryptor;
	private final PasswordGenerator passwordGenerator;
	
	public KeyStorePasswordManagerImpl(Provider<KeyStoreSettings> settingsProvider, PBEncryption encryptor, PasswordGenerator passwordGenerator) {
        Check.notNull(settingsProvider, "settingsProvider");
        Check.notNull(encryptor, "encryptor");
        Check.notNull(passwordGenerator, "passwordGenerator");
        
        this.settingsProvider = settingsProvider;
        this.encryptor = encryptor;
        this.passwordGenerator = passwordGenerator;
	}
	
    private KeyStoreSettings getKeyStoreSettings() {
		return settingsProvider.get();
	}
	
	@Override
	public boolean isPasswordSet() {
		// Only the stored encrypted value decides this; clearPassword makes it false again.
		return getKeyStoreSettings().getEncryptedKeyStorePassword() != null;
	}
	
	@Override
	public char[] generatePassword(char[] passphrase) {
        Check.notNull(passphrase, "passphrase");
        
		// Generating again would overwrite the stored password, so a second call fails instead.
		if (isPasswordSet()) {
			throw new IllegalStateException("Password was already generated");
		}
			
		// Length 32 is passed to the generator; the same bytes are stored and handed back as
		// chars.
		byte[] password = passwordGenerator.generatePassword(PASSWORD_LENGTH).getBytes();
		
		setPassword(password, passphrase);
		
		return MiscStringUtils.toUTF8String(password).toCharArray();
	}
	
	/**
	 * Example: a 32-byte password gives a 48-byte plaintext, digest first, before encryption. The
	 * result is saved at once, and digest, encryption or save failures become unchecked
	 * exceptions.
	 */
	private void setPassword(byte[] password, char[] passphrase) {
		byte[] hash;
		
		try {
			hash = Digests.digest(password, Digest.MD5);
		} 
	    catch (Exception e) {
	    	throw new NotSuppostToHappenRuntimeException("Digest error", e);
		}

	    if (hash.length != HASH_LENGTH) {
	    	throw new IllegalStateException("hash length != " + HASH_LENGTH);
	    }
	    
	    byte[] encrypted;
	    
	    try {
			encrypted = encryptor.encrypt(ArrayUtils.addAll(hash, password), passphrase);
		} 
	    catch (Exception e) {
	    	throw new NotSuppostToHappenRuntimeException("Encryption error", e);
		}
	    
	    KeyStoreSettings keyStoreSettings = getKeyStoreSettings();
	    
	    keyStoreSettings.setEncryptedKeyStorePassword(encrypted);
	    
	    try {
			keyStoreSettings.save();
		} 
	    catch (HierarchicalPropertiesException e) {
	    	throw new NotSuppostToHappenRuntimeException("Error saving password", e);
		}
	}
	
	@Override
	public void setPassword(char[] password, char[] passphrase) {
		setPassword(MiscStringUtils.toUTF8Bytes(new String(password)), passphrase);
	}
	
	@Override
	public char[] getPassword(char[] passphrase) throws IncorrectPasswordException {
		byte[] encryptedPassword = getKeyStoreSettings().getEncryptedKeyStorePassword();
		
		if (encryptedPassword == null) {
			throw new IllegalStateException("Password is not set");
		}

		byte[] decryptedPassword;
		
		try {
			// Any decryption error counts as a wrong passphrase.
			decryptedPassword = encryptor.decrypt(encryptedPassword, passphrase);
		} 
		catch (Exception e) {
			throw new IncorrectPasswordException(e);
		}
		
		// For a 48-byte plaintext, bytes 0 to 15 are the stored digest and bytes 16 to 47 are the
		// password.
		byte[] hash = ArrayUtils.subarray(decryptedPassword, 0, HASH_LENGTH);
		byte[] password = ArrayUtils.subarray(decryptedPassword, hash.length, decryptedPassword.length);
		
		byte[] calculatedHash;
		
		try {
			calculatedHash = Digests.digest(password, Digest.MD5);
		} 
	    catch (Exception e) {
	    	throw new NotSuppostToHappenRuntimeException(e);
		}
		
		// A wrong passphrase that still decrypts without error yields bytes whose digest does not
		// match.
		if (!ArrayUtils.isEquals(hash, calculatedHash)) {
			throw new IncorrectPasswordException("Hash not the same");
		}
		
		return MiscStringUtils.toUTF8String(password).toCharArray();
	}

	@Override
	public void clearPassword() throws HierarchicalPropertiesException {
	    KeyStoreSettings keyStoreSettings = getKeyStoreSettings();
	    
	    keyStoreSettings.clearKeyStorePassword();
	    keyStoreSettings.save();
	}
}
