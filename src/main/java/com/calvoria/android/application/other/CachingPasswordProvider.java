/*
 * Supplies the key store password by asking the user for a passphrase and turning it into that
 * password through KeyStorePasswordManager. getPassword posts a request to the main looper to
 * start the passphrase dialog activity. It then blocks on a latch until a passphrase broadcast
 * arrives or 120 seconds pass. The broadcast receiver decrypts the passphrase into the shared
 * cachedPassphrase field and releases the latch. The passphrase stays cached for later calls until
 * the configured timeout has passed, which is checked on each getPassword call and when the memory
 * cleaner broadcast arrives.
 */
package com.calvoria.android.application.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.KeyStorePassphraseDialog;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog;
import com.calvoria.android.application.settings.KeyStoreSettings;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import mitm.common.security.crypto.EncryptorException;
import mitm.common.security.password.IncorrectPasswordException;
import mitm.common.security.password.PasswordCanceledException;
import mitm.common.security.password.PasswordException;
import mitm.common.security.password.PasswordProvider;
import mitm.common.util.Check;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingPasswordProvider implements PasswordProvider
{
    private final static Logger logger = LoggerFactory.getLogger(CachingPasswordProvider.class);
    
    /*
     * Time to wait for a passphrase from the user
     */
    private final static int PASSWORD_ABORT_TIMEOUT = 120;
    
    private final Provider<KeyStoreSettings> keyStoreSettingsProvider;
    private Handler handler;
    private final Context context;
    private final PassphraseEncryptor passphraseEncryptor;
    /**
     * Plain passphrase from the last dialog; null means the next getPassword call must ask the
     * user. It is written on the main thread by the broadcast receiver and read by the getPassword
     * thread.
     */
    private char[] cachedPassphrase;
    private final KeyStorePasswordManager keyStorePasswordManager;
    private long cached;
    /**
     * Replaced by each dialog request and counted down by the passphrase broadcast; null until the
     * first request.
     */
    private CountDownLatch waitForPassphraseLatch;
    
    public CachingPasswordProvider(
    		final Provider<KeyStoreSettings> keyStoreSettingsProvider,
    		Context context, PassphraseEncryptor passphraseEncryptor, 
    		KeyStorePasswordManager keyStorePasswordManager)
    {
        Check.notNull(keyStoreSettingsProvider, "keyStoreSettingsProvider");
        Check.notNull(context, "context");
        Check.notNull(passphraseEncryptor, "passphraseEncryptor");
        Check.notNull(keyStorePasswordManager, "keyStorePasswordManager");
        
        this.keyStoreSettingsProvider = keyStoreSettingsProvider;
        this.context = context; 
        this.passphraseEncryptor = passphraseEncryptor;
        this.keyStorePasswordManager = keyStorePasswordManager;
        
        context = context.getApplicationContext();
        
        // Bound to the main looper, so the dialog is started on the main thread while the
        // getPassword caller blocks on its own thread.
        handler = new Handler(context.getMainLooper());
        
        // Only broadcasters holding the RECEIVE permission given at registration reach this
        // receiver; with no scheduler given, onReceive runs on the main thread.
        BroadcastReceiver securityPasswordReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
            	handleBroadcastPassphrase(intent);
            }
        };
        
        //
        // Listen for Password broadcasts (like when the passphrase is entered by the user)
        //
		context.registerReceiver(securityPasswordReceiver, new IntentFilter(
				"com.calvoria.android.passphrase"),
				"com.calvoria.android.passphrase.permission.RECEIVE", null,
				Context.RECEIVER_EXPORTED);
        
        //
        // Cleanup when we receive the MemoryCleanerBroadcaster
        //
        
        BroadcastReceiver memoryCleanerReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The expiry check needs this object's monitor, which getPassword can hold for up
                // to 120 seconds while waiting. Running it here rather than on the main thread
                // keeps the main thread free to deliver the passphrase broadcast that getPassword
                // waits for.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (CachingPasswordProvider.this)
                        {
                            checkExpiration();
                        }
                    }
                }).start();
            }
        };
        
        context.registerReceiver(memoryCleanerReceiver, new IntentFilter("com.calvoria.android.common.util.MemoryCleanerBroadcaster"),
        		Context.RECEIVER_EXPORTED);
    }
    
    private KeyStoreSettings getKeyStoreSettings() {
		return keyStoreSettingsProvider.get();
	}

	private void clearPassphrase()
    {
        if (cachedPassphrase != null)
        {
            // Clear the array so that no sensitive data is left in memory
            Arrays.fill(cachedPassphrase, '*');
            
            cachedPassphrase = null;
        }
    }
    
    private void checkExpiration()
    {
        if (cachedPassphrase != null)
        {
            long now = System.currentTimeMillis();
            
            // Multiplying by 1000L makes the product a long, so a large timeout in seconds cannot
            // overflow int. Example: with a timeout of 300 and a passphrase cached at 10 000 ms, a
            // check at 310 001 ms finds 300 001 > 300 000 and clears it.
            if (now - cached > getKeyStoreSettings().getPassphraseTimeout() * 1000L)
            {
            	logger.info("*** Cached passphrase expired ***");
                clearPassphrase();
            }
        }
    }
    
    private void showPassphraseDialog(String error)
    {
        // Mode NEW is chosen while no key store password is stored, GET otherwise; error is null
        // on the first attempt and holds the incorrect-passphrase text on retries.
        Intent intent = NewTaskKeyStorePassphraseDialog.createKeyStorePassphraseIntent(context, 
        		keyStorePasswordManager.isPasswordSet() ? KeyStorePassphraseDialog.Mode.GET : KeyStorePassphraseDialog.Mode.NEW , 
        		error);

        context.startActivity(intent);
    }
    
    /**
     * A null encrypted passphrase (cancel) or a decryption failure leaves cachedPassphrase
     * untouched, so a waiting getPassword that started with null reports a cancel.
     */
    private void handleBroadcastPassphrase(Intent intent)
    {
    	logger.debug("Passphrase broadcast result");
        
    	byte[] encryptedPassphrase = KeyStorePassphraseDialog.getCurrentEncryptedPassphrase(intent);
        
        /*
         * Result is null when the user pressed CANCEL
         */
        if (encryptedPassphrase != null)
        {
            try {
    			cachedPassphrase = passphraseEncryptor.decrypt(encryptedPassphrase);
    		}
    		catch (EncryptorException e) {
    			logger.error("Error decrypting passphrase", e);
    		}
        }
        
        /*
         * Let the thread that is waiting continue
         */
        if (waitForPassphraseLatch != null) {
        	waitForPassphraseLatch.countDown();
        }    	
    }
    
    private void openPassphraseDialogAndWait(final String error) throws PasswordException
    {
        // A fresh latch per request, because a latch that has reached zero stays open and cannot
        // block again.
        waitForPassphraseLatch = new CountDownLatch(1);
        
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	showPassphraseDialog(error);
            }
        });

        boolean success = false;
        
        try {
        	/*
        	 * Wait until the dialog is closed
        	 */
			success = waitForPassphraseLatch.await(PASSWORD_ABORT_TIMEOUT, TimeUnit.SECONDS);
		} 
        catch (InterruptedException e) {
            // ignore
		}

        // success is false both after the 120-second timeout and after an interruption, and both
        // end as a timeout cancel.
        if (!success)
        {
        	// we must have had a timeout
        	throw new PasswordCanceledException(context.getString(R.string.caching_password_provider_timeout));
        }
    }
    
    /**
     * Loops until a password is obtained. It reuses or asks for the passphrase, then generates a
     * new password on first use or decrypts the stored one. A wrong passphrase is dropped and
     * asked for again with an error message. It is synchronized, so concurrent callers wait and
     * then reuse the passphrase the first caller obtained.
     */
    @Override
    public synchronized char[] getPassword() throws PasswordException
    {
    	String error = null;
    	
    	char[] mkPassword = null;
    	
        checkExpiration();
        
        do
        {
            if (cachedPassphrase == null)
            {
                openPassphraseDialogAndWait(error);
                
                // Set only when the dialog was shown, so reusing a cached passphrase does not
                // extend its lifetime.
                cached = System.currentTimeMillis();
            }
            
            // A timeout has already thrown, so null here means the user cancelled or the broadcast
            // could not be decrypted.
            if (cachedPassphrase == null)
            {
            	// the user has canceled the passphrase dialog
            	throw new PasswordCanceledException(context.getString(R.string.caching_password_provider_canceled));
            }
            
    	    // With no stored password, whatever the user entered becomes the passphrase protecting
    	    // a newly generated password.
    	    if (!keyStorePasswordManager.isPasswordSet()) 
            {
    	        /*
    	         * Password is still not set. This is the case when this
    	         * is the first time the user enters the passphrase.
    	         * Use the passphrase to generate a random password and store 
    	         * it.
    	         */
    	        mkPassword = keyStorePasswordManager.generatePassword(cachedPassphrase);
    	    }
    	    else {
        		try {
    				mkPassword = keyStorePasswordManager.getPassword(cachedPassphrase);
    			} 
    		    catch (IncorrectPasswordException e) 
            	{        		
    		        logger.warn("*** Passphrase is not valid ***");
    		        
    		        error = context.getString(R.string.caching_password_provider_passphrase_incorrect);
    		        
    		        /*
    		         * Make sure the passphrase is cleared
    		         */
    		        cachedPassphrase = null;
    			}
            }
        }
        while (mkPassword == null);

        return mkPassword;
    }
}
