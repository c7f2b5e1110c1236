/*
 * Adapts a byte Encryptor to char passphrases by going through UTF-8. encrypt turns the chars into
 * UTF-8 bytes before encrypting, and decrypt decodes the decrypted bytes as UTF-8 into a new char
 * array.
 */
package com.calvoria.android.application.other;

import mitm.common.security.crypto.Encryptor;
import mitm.common.security.crypto.EncryptorException;
import mitm.common.util.Check;
import mitm.common.util.MiscStringUtils;

public class PassphraseEncryptorImpl implements PassphraseEncryptor {

	private final Encryptor encryptor;
	
	public PassphraseEncryptorImpl(Encryptor encryptor) {
		Check.notNull(encryptor, "encryptor");
		
		this.encryptor = encryptor;
	}
	
	@Override
	public char[] decrypt(byte[] encrypted) throws EncryptorException {
		return MiscStringUtils.toUTF8String(encryptor.decrypt(encrypted)).toCharArray();
	}

	@Override
	public byte[] encrypt(char[] decrypted) throws EncryptorException {
		return encryptor.encrypt(MiscStringUtils.toUTF8Bytes(new String(decrypted)));
	}
}
