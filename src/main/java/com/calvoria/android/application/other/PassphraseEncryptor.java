/*
 * Encrypts a passphrase to bytes and decrypts such bytes back to a passphrase.
 */
package com.calvoria.android.application.other;

import mitm.common.security.crypto.EncryptorException;

public interface PassphraseEncryptor {
	char[] decrypt(byte[] encrypted) throws EncryptorException;
	byte[] encrypt(char[] decrypted) throws EncryptorException;
}
