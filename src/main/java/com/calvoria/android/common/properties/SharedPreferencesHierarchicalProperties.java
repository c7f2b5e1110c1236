package com.calvoria.android.common.properties;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.SaveableHierarchicalProperties;
import mitm.common.security.crypto.Encryptor;
import mitm.common.security.crypto.EncryptorException;
import mitm.common.util.Check;
import mitm.common.util.MiscStringUtils;

/**
 * Writes are queued in toSet and toDelete and reach SharedPreferences only on save(). getProperty
 * reads saved values only, so a set that has not been saved is not visible yet.
 */
public class SharedPreferencesHierarchicalProperties implements SaveableHierarchicalProperties 
{
	private final SharedPreferences sharedPreferences;
	private final Encryptor encryptor;
	
	private final Map<String, String> toSet = new HashMap<String, String>();
	private final Set<String> toDelete = new HashSet<String>();
	
	public SharedPreferencesHierarchicalProperties(SharedPreferences sharedPreferences, 
			Encryptor encryptor) 
	{
		Check.notNull(sharedPreferences, "sharedPreferences");
		Check.notNull(encryptor, "encryptor");
	
		this.sharedPreferences = sharedPreferences;
		this.encryptor = encryptor;
	}
	
	@Override
	public String getCategory() {
		// Not supported by Android
		return null;
	}

	@Override
	public String getProperty(String name, boolean decrypt) 
	{
		String result = sharedPreferences.getString(name, null);
		
		// Encrypted values are Base64 of the encrypted UTF-8 bytes. Passing decrypt must match the
		// isEncrypted flag used when the value was set.
		if (result != null && decrypt) {
			try {
				result = MiscStringUtils.toUTF8String(encryptor.decryptBase64(result));
			} catch (EncryptorException e) {
				throw new HierarchicalPropertiesRuntimeException(e);
			}
		}
		
		return result;
	}

	@Override
	public void setProperty(String name, String value, boolean encrypt) 
	{
		String encrypted;

		try {
			// A null value is never encrypted and is queued as null.
			encrypted = value != null && encrypt ? 
					encryptor.encryptBase64(MiscStringUtils.toUTF8Bytes(value)) : value;
		} 
		catch (EncryptorException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		} 
		
		// queue saving
		toSet.put(name, encrypted);
	}

	@Override
	public void deleteProperty(String name) {
		// queue delete
		toDelete.add(name);
	}

	/**
	 * Returns whether the property was inherited from an other supplier.
	 */
	@Override
	public boolean isInherited(String name) {
		// not supported by android
		return false;
	}
	
	@Override
	public void save() 
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// A delete wins over a set for the same name, whatever order the calls came in. The delete
		// queue is emptied here; the set queue is not, so a later save applies it again.
		for (String toDeleteName : toDelete) {
			toSet.remove(toDeleteName);
			editor.remove(toDeleteName);
		}
		
		toDelete.clear();
				
		for (Map.Entry<String, String> entry : toSet.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		
		// apply() writes in the background, so save() can return before the values reach disk.
		editor.apply();
	}
}
