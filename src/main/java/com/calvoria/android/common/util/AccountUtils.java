/*
 * Asks AccountManager for the device's accounts of type "com.google" and returns the name of the
 * first one whose trimmed name matches EmailAddressUtils.EMAIL_PATTERN, so account names that are
 * not email addresses are skipped.
 */
package com.calvoria.android.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import mitm.common.mail.EmailAddressUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountUtils 
{
    private final static Logger logger = LoggerFactory.getLogger(AccountUtils.class);
    
    /*
     * Returns the first Google account on the phone or null if no Google account was found. 
     */
    public static String getGoogleAccountEmail(Context context)
    {
    	String googleAccount = null;
    	
    	try {
    		AccountManager accountManager = AccountManager.get(context); 
    		Account googleAccounts[] = accountManager.getAccountsByType("com.google");
    		
    		if (googleAccounts != null)
    		{
    			for (Account account : googleAccounts)
    			{
    				// Null accounts and null names are skipped, and the untrimmed name is returned
    				// even though the trimmed one is matched.
    				if (account != null && account.name != null && 
    				    EmailAddressUtils.EMAIL_PATTERN.matcher(account.name.trim()).matches())
    				{
    					return account.name;
    				}
    			}
    		}
    	} 
    	catch (Exception e) {
			// Any failure is logged and swallowed, so the method falls through to return null.
			logger.error("Error getting Google account", e);
		}
    	
    	return googleAccount;
    }
}
