/*
 * Finds the account's personal certificate and signing key in KeyAndCertStore by the signer
 * thumbprint kept in AccountSettings. When no thumbprint is stored, a key and certificate matching
 * the sender is picked and its thumbprint saved, so later calls reuse it. getSigner adds trust,
 * S/MIME-signing and private-key checks, and reports each failure as a SigningCertificateException
 * carrying a string resource id. Checked store, settings and crypto exceptions are wrapped in
 * IOException.
 */
package com.calvoria.android.application.other;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.AccountSettings;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Set;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certificate.validator.IsValidForSMIMESigning;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidator;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.smime.selector.SigningKeyAndCertificateSelector;

import org.apache.commons.io.IOExceptionWithCause;
import org.apache.commons.lang.StringUtils;

public class PersonalCertificateManager
{
    private final AccountSettings accountSettings;
    private final PKISecurityServicesFactory securityServicesFactory;
    private final PKITrustCheckCertificateValidatorFactory trustCheckCertificateValidatorFactory;
    private final KeyAndCertStore keyAndCertStore;
    
    public PersonalCertificateManager(AccountSettings accountSettings,
            PKISecurityServicesFactory securityServicesFactory,
            PKITrustCheckCertificateValidatorFactory trustCheckCertificateValidatorFactory,
            KeyAndCertStore keyAndCertStore)
    {
        this.accountSettings = accountSettings;
        this.securityServicesFactory = securityServicesFactory;
        this.trustCheckCertificateValidatorFactory = trustCheckCertificateValidatorFactory;
        this.keyAndCertStore = keyAndCertStore;
    }
    
    /**
     * Does nothing when the sender is empty or nothing in the store matches it. Otherwise it saves
     * the thumbprint of the first match in the set's iteration order.
     */
    private void autoSelectSigningCertificate() 
    throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException, HierarchicalPropertiesException
    {
        String sender = accountSettings.getSender();

        if (StringUtils.isEmpty(sender)) 
        {
            return;
        }
        
        SigningKeyAndCertificateSelector selector = new 
                SigningKeyAndCertificateSelector(securityServicesFactory.createPKISecurityServices()); 
        
        Set<KeyAndCertificate> signingKeyAndCertificates = selector.getMatchingKeyAndCertificates(sender);
        
        if (signingKeyAndCertificates.size() > 0) 
        {
            // select the first
            KeyAndCertificate keyAndCertificate = signingKeyAndCertificates.iterator().next();
            
            // Saved so that later calls find a thumbprint and skip auto selection.
            accountSettings.setSignerThumbprint(X509CertificateInspector.getThumbprint(keyAndCertificate.getCertificate()));
            accountSettings.save();            
        }        
    }
    
    /**
     * Uses the signer thumbprint, so it returns the signing certificate. With autoSelect false,
     * only an already stored thumbprint is used. null is returned when there is no thumbprint or
     * the store no longer holds that certificate.
     */
    public X509Certificate getPersonalEncryptionCertificate(boolean autoSelect) throws IOException 
    {
        try {
            String thumbprint = accountSettings.getSignerThumbprint();
            
            if (autoSelect)
            {
                if (StringUtils.isEmpty(thumbprint)) {
                    autoSelectSigningCertificate();
                }
    
                // Re-read because auto selection may have just stored one.
                thumbprint = accountSettings.getSignerThumbprint();
            }
            
            if (StringUtils.isNotEmpty(thumbprint))
            {    
                X509CertStoreEntry certStoreEntry = keyAndCertStore.getByThumbprint(thumbprint);

                if (certStoreEntry != null) {
                    return certStoreEntry.getCertificate();
                }
            }
            
            return null;
        } 
        catch (CertificateEncodingException ex) {
            throw new IOExceptionWithCause(ex);
        } 
        catch (NoSuchAlgorithmException ex) {
            throw new IOExceptionWithCause(ex);
        } 
        catch (NoSuchProviderException ex) {
            throw new IOExceptionWithCause(ex);            
        } 
        catch (HierarchicalPropertiesException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (CertStoreException ex) {
            throw new IOExceptionWithCause(ex);
        }
    }
    
    /**
     * Returns {certificate, file name}, or null when there is no certificate. A sender value S
     * gives "S.cer", and a blank sender gives "certificate.cer".
     */
    public Object[] getPersonalEncryptionCertificateAndFilename(boolean autoSelect) throws IOException
    {
    	X509Certificate certificate = getPersonalEncryptionCertificate(autoSelect);
    	
    	Object[] result = null;
    	
    	if (certificate != null)
    	{
        	String filename = accountSettings.getSender();
        	
        	if (StringUtils.isBlank(filename)) {
        		filename = "certificate";
        	}
    		
        	result = new Object[] {certificate, filename + ".cer"};
    	}
    	
    	return result;
    }
    
    /**
     * Checks run in this order, each with its own resource id: thumbprint set (after trying auto
     * selection), certificate in store, trusted, usable for S/MIME signing, private key present.
     * The validator that checked trust also supplies the certificate path placed in the returned
     * Signer.
     */
    public Signer getSigner() 
    throws IOException, SigningCertificateException
    {
        try {
            /*
             * If no signer certificate is selected we'll try to auto select one now
             */
            if (StringUtils.isEmpty(accountSettings.getSignerThumbprint())) 
            {
                autoSelectSigningCertificate();
            }
            
            String thumbprint = accountSettings.getSignerThumbprint();
            
            if (StringUtils.isEmpty(thumbprint)) 
            {
                throw new SigningCertificateException(R.string.compose_message_signer_certificate_not_set);
            }
            
            X509CertStoreEntry certStoreEntry = keyAndCertStore.getByThumbprint(thumbprint);
            
            // A stored thumbprint whose certificate is no longer in the store ends here.
            if (certStoreEntry == null) 
            {
                throw new SigningCertificateException(R.string.compose_message_signer_certificate_not_found);
            }

            X509Certificate certificate = certStoreEntry.getCertificate();
            
            /*
                * Check if the selected certificate is valid
                */
            
            PKITrustCheckCertificateValidator validator = 
                    trustCheckCertificateValidatorFactory.createValidator(null); 
            
            try {
                // The trust check runs first, so an untrusted certificate reports not_valid even
                // if it is also unfit for S/MIME.
                if (!validator.isValid(certificate)) 
                {
                    throw new SigningCertificateException(R.string.compose_message_signer_certificate_not_valid);
                }
                
                if (!new IsValidForSMIMESigning().isValid(certificate)) 
                {
                    throw new SigningCertificateException(R.string.compose_message_signer_certificate_not_for_smime);            
                }
            } 
            catch (SigningCertificateException ex) 
            {
                // Rethrown as is, so the generic handler below does not replace the specific
                // resource id.
                throw ex;
            }
            catch (Exception ex) 
            {
                // Any other error during validation is reported as an invalid certificate.
                throw new SigningCertificateException(R.string.compose_message_signer_certificate_not_valid);
            }
            
            /*
                * Everything is in order. Now check if we have the private key
                */
            KeyAndCertificate keyAndCertificate = keyAndCertStore.getKeyAndCertificate(certStoreEntry);
            
            if (keyAndCertificate == null) 
            {
                // should never happen
                throw new IllegalStateException("KeyAndCertificate is found");
            }
            
            // A certificate without its private key can be found but cannot sign.
            if (keyAndCertificate.getPrivateKey() == null) 
            {
                throw new SigningCertificateException(R.string.compose_message_signer_certificate_no_key);
            }
            
            return new Signer(keyAndCertificate, validator.getCertPath());            
        } 
        catch (CertificateEncodingException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (CertStoreException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (KeyStoreException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (NoSuchProviderException ex) {
            throw new IOExceptionWithCause(ex);
        }
        catch (HierarchicalPropertiesException ex) {
            throw new IOExceptionWithCause(ex);
        }
    }
    
    /**
     * Carries only an Android string resource id, no message; it is created only within this
     * package.
     */
    public static class SigningCertificateException extends Exception
    {
        final int resId;
        
        SigningCertificateException(int resId) 
        {
            this.resId = resId;
        }

        public int getResId()
        {
            return resId;
        }
        
    }
    
    /**
     * Holds the signing key with its certificate and the validated certificate path; it is created
     * only within this package.
     */
    public static class Signer
    {
        private final KeyAndCertificate keyAndCertificate;
        private final CertPath certPath;
        
        Signer(KeyAndCertificate keyAndCertificate, CertPath certPath)
        {
            this.keyAndCertificate = keyAndCertificate;
            this.certPath = certPath;
        }
        
        public KeyAndCertificate getKeyAndCertificate()
        {
            return keyAndCertificate;
        }
        
        public CertPath getCertPath()
        {
            return certPath;
        }
    }
}
