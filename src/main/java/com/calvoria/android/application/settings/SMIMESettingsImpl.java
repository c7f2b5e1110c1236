/*
 * Stores S/MIME options in SharedPreferences as the names of library enum constants, under keys
 * that start with "smime.". Each setter writes getName() of its argument, and each getter maps the
 * stored string back with fromName, substituting a fixed default when that yields null, so a
 * missing or unrecognised name never reaches callers as null. The signing algorithm getter also
 * reads a separate digest key and derives an RSA signing algorithm from it when no signing
 * algorithm name resolves.
 */
package com.calvoria.android.application.settings;

import android.content.SharedPreferences;

import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;

import mitm.common.security.crypto.Encryptor;
import mitm.common.security.digest.Digest;
import mitm.common.security.smime.SMIMEEncryptionAlgorithm;
import mitm.common.security.smime.SMIMERecipientMode;
import mitm.common.security.smime.SMIMESignMode;
import mitm.common.security.smime.SMIMESigningAlgorithm;

public class SMIMESettingsImpl extends SharedPreferencesHierarchicalProperties implements SMIMESettings 
{
	private static final String BASE = "smime.";
	
    /**
     * Read only as a fallback by getSigningAlgorithm; no method in this class writes it.
     */
    private static final String DIGEST_PROP_NAME = BASE + "digest";
    private static final String SIGNING_ALGORITHM_PROP_NAME = BASE + "signingAlgorithm";
    private static final String ENCRYPTION_ALGORITHM_PROP_NAME = BASE + "encryptionAlgorithm";
    private static final String SIGN_MODE_PROP_NAME = BASE + "signMode";
    private static final String RECIPIENT_MODE_PROP_NAME = BASE + "recipientMode";                                

    public SMIMESettingsImpl(SharedPreferences sharedPreferences, Encryptor encryptor)
    {
        super(sharedPreferences, encryptor);
    }
    
    @Override
    public void setSigningAlgorithm(SMIMESigningAlgorithm signingAlgorithm)
    {
    	// getName() is called on the argument, so a null argument throws NullPointerException; the
    	// setting is not cleared.
    	setProperty(SIGNING_ALGORITHM_PROP_NAME, signingAlgorithm.getName(), false);
    }
    
    @Override
    public SMIMESigningAlgorithm getSigningAlgorithm()
    {
        // Relies on fromName recognising the name that getName() wrote in the setter.
        SMIMESigningAlgorithm signingAlgorithm = SMIMESigningAlgorithm.fromName(getProperty(SIGNING_ALGORITHM_PROP_NAME, false));
        
        if (signingAlgorithm == null) {
            /*
             * The signing algorithm is not set but a digest might be. Try to recover by guessing
             * a signing algorithm with the given digest algorithm.
             */
            Digest digest = Digest.fromName(getProperty(DIGEST_PROP_NAME, false));
            
            if (digest != null) {
            	// Example: with no signing algorithm stored and a digest name that resolves to
            	// SHA384, the result is SHA384WITHRSA; every mapped case pairs the digest with
            	// RSA.
            	switch (digest)
            	{
            	case MD5       : signingAlgorithm = SMIMESigningAlgorithm.MD5WITHRSA; break;
            	case SHA1      : signingAlgorithm = SMIMESigningAlgorithm.SHA1WITHRSA; break;
            	case SHA224    : signingAlgorithm = SMIMESigningAlgorithm.SHA224WITHRSA; break;
            	case SHA256    : signingAlgorithm = SMIMESigningAlgorithm.SHA256WITHRSA; break;
            	case SHA384    : signingAlgorithm = SMIMESigningAlgorithm.SHA384WITHRSA; break;
            	case SHA512    : signingAlgorithm = SMIMESigningAlgorithm.SHA512WITHRSA; break;
            	case RIPEMD128 : signingAlgorithm = SMIMESigningAlgorithm.RIPEMD128WITHRSA; break;
            	case RIPEMD160 : signingAlgorithm = SMIMESigningAlgorithm.RIPEMD160WITHRSA; break;
            	case RIPEMD256 : signingAlgorithm = SMIMESigningAlgorithm.RIPEMD256WITHRSA; break;
            	// A Digest constant without a case here leaves signingAlgorithm null, so it falls
            	// through to the SHA256WITHRSA default below.
            	default : break;
            	}
            }
        }
        
        // Final default, reached when neither the signing algorithm key nor the digest key
        // resolves, for example when both are absent.
        if (signingAlgorithm == null) signingAlgorithm = SMIMESigningAlgorithm.SHA256WITHRSA;
        
        return signingAlgorithm;
    }
    
    @Override
    public void setEncryptionAlgorithm(SMIMEEncryptionAlgorithm algorithm)
    {
    	// Same null rule as setSigningAlgorithm, and the same holds for the sign mode and
    	// recipient mode setters.
    	setProperty(ENCRYPTION_ALGORITHM_PROP_NAME, algorithm.getName(), false);
    }

    @Override
    public SMIMEEncryptionAlgorithm getEncryptionAlgorithm()
    {
        SMIMEEncryptionAlgorithm encryptionAlgorithm = SMIMEEncryptionAlgorithm.fromName(getProperty(ENCRYPTION_ALGORITHM_PROP_NAME, false));
        
        // AES128_CBC is returned whenever the stored name is absent or fromName does not resolve
        // it.
        if (encryptionAlgorithm == null) encryptionAlgorithm = SMIMEEncryptionAlgorithm.AES128_CBC;
        
        return encryptionAlgorithm;
    }

    @Override
    public void setSignMode(SMIMESignMode signMode)
    {
    	setProperty(SIGN_MODE_PROP_NAME, signMode.getName(), false);
    }
    
    @Override
    public SMIMESignMode getSignMode()
    {
    	SMIMESignMode signMode = SMIMESignMode.fromName(getProperty(SIGN_MODE_PROP_NAME, false));
    	
    	// CLEAR is returned when the stored sign mode name does not resolve.
    	if (signMode == null) signMode = SMIMESignMode.CLEAR;
    	
    	return signMode;
    }

    @Override
    public void setRecipientMode(SMIMERecipientMode recipientMode)
    {
    	setProperty(RECIPIENT_MODE_PROP_NAME, recipientMode.getName(), false);
    }
    
    @Override
    public SMIMERecipientMode getRecipientMode()
    {
    	SMIMERecipientMode recipientMode = SMIMERecipientMode.fromName(getProperty(RECIPIENT_MODE_PROP_NAME, false));

    	// ISSUER_SERIAL is returned when the stored recipient mode name does not resolve.
    	if (recipientMode == null) recipientMode = SMIMERecipientMode.ISSUER_SERIAL;
    	
    	return recipientMode;
    }    
}
