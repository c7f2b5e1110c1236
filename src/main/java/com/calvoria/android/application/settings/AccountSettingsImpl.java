/*
 * Stores account sending options in Android SharedPreferences through the hierarchical-properties
 * base class, under keys that start with "account.". String options go straight through
 * setProperty and getProperty. Boolean options go through HierarchicalPropertiesUtils, whose
 * checked exceptions are rethrown unchecked because the AccountSettings methods declare none. Two
 * getters compute a fallback when nothing usable is stored: the sender falls back to the Google
 * account email found through the context, and the signature line falls back to a string resource
 * formatted with the target platform's friendly name, and neither fallback is ever written back.
 */
package com.calvoria.android.application.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.R;
import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;
import com.calvoria.android.common.util.AccountUtils;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.HierarchicalPropertiesUtils;
import mitm.common.security.crypto.Encryptor;
import mitm.common.util.Check;

import org.apache.commons.lang.StringUtils;

public class AccountSettingsImpl extends SharedPreferencesHierarchicalProperties implements AccountSettings 
{
	/**
	 * Prefix for every key in this class, so these entries stay apart from the "crl." and "smime."
	 * groups kept by the other settings classes.
	 */
	private static final String BASE = "account.";
	
    private static final String SIGNER_THUMBPRINT_PROP_NAME = BASE + "signerThumbprint";
    private static final String SENDER_PROP_NAME = BASE + "sender";
    private static final String BCC_TO_SELF_PROP_NAME = BASE + "bccToSelf";
    private static final String BCC_ADDRESS_PROP_NAME = BASE + "bccAddress";
    private static final String SIGN_PROP_NAME = BASE + "sign";
    private static final String ENCRYPT_PROP_NAME = BASE + "encrypt";
    private static final String SIG_LINE_PROP_NAME = BASE + "sigLine";
    private static final String ADD_SIG_LINE_PROP_NAME = BASE + "addSigLine";

    /**
     * resources is read only by getSigLine and context only by getSender, each on its fallback
     * path alone.
     */
    private final Resources resources;
    private final CalvoriaConst calvoriaConst;
    private final Context context;

    public AccountSettingsImpl(
    		SharedPreferences sharedPreferences, 
    		Encryptor encryptor,
    		Resources resources,
    		CalvoriaConst calvoriaConst,
    		Context context)
    {
        super(sharedPreferences, encryptor);

        // calvoriaConst is not checked here, but getSigLine dereferences it whenever no signature
        // line is stored.
        Check.notNull(resources, "resources");
        Check.notNull(context, "context");
        
        this.resources = resources;
        this.calvoriaConst = calvoriaConst;
        this.context = context;
    }

    @Override
    public void setSender(String value)
    {
        setProperty(SENDER_PROP_NAME, value, false);
    }

    @Override
    public String getSender()
    {
        // StringUtils.isEmpty treats both null and "" as unset, but a whitespace-only sender is
        // not empty and is returned as stored, unlike getSigLine, which uses isBlank.
        String sender = getProperty(SENDER_PROP_NAME, false);
        
        /*
         * Fall back to the Google account email if no sender is set
         */
        if (StringUtils.isEmpty(sender)) {
        	// The fallback is not saved, so it is looked up again on each call until setSender
        	// stores a non-empty value.
        	sender = AccountUtils.getGoogleAccountEmail(context);
        }
        
        return sender;
    }
    
    @Override
    public void setSignerThumbprint(String thumbprint)
    {
        setProperty(SIGNER_THUMBPRINT_PROP_NAME, thumbprint, false);
    }

    @Override
    public String getSignerThumbprint()
    {
        return getProperty(SIGNER_THUMBPRINT_PROP_NAME, false);
    }
    
    @Override
    public void setBccAddress(String bccAddress)
    {
        setProperty(BCC_ADDRESS_PROP_NAME, bccAddress, false);
    }

    @Override
    public String getBccAddress()
    {
        return getProperty(BCC_ADDRESS_PROP_NAME, false);
    }

    @Override
    public void setBccToSelf(boolean bccToSelf)
    {
    	// The checked HierarchicalPropertiesException is wrapped in a runtime exception because
    	// the interface setter declares no checked exceptions; every boolean option in this class
    	// uses the same pattern.
    	try {
			HierarchicalPropertiesUtils.setBoolean(this, BCC_TO_SELF_PROP_NAME, bccToSelf, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public boolean isBccToSelf()
    {
    	try {
			// Default false: BCC to self stays off until true is stored.
			return HierarchicalPropertiesUtils.getBoolean(this, BCC_TO_SELF_PROP_NAME, false, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public void setSign(boolean value)
    {
    	try {
			HierarchicalPropertiesUtils.setBoolean(this, SIGN_PROP_NAME, value, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public boolean isSign()
    {
        try {
			// Default true: isSign reports true for an account that has never stored this option.
			return HierarchicalPropertiesUtils.getBoolean(this, SIGN_PROP_NAME, true, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public void setEncrypt(boolean value)
    {
    	try {
			HierarchicalPropertiesUtils.setBoolean(this, ENCRYPT_PROP_NAME, value, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public boolean isEncrypt()
    {
        try {
			// Also defaults to true, so with nothing stored both isSign and isEncrypt report true.
			return HierarchicalPropertiesUtils.getBoolean(this, ENCRYPT_PROP_NAME, true, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public void setSigLine(String sigLine)
    {
    	setProperty(SIG_LINE_PROP_NAME, sigLine, false);
    }

    @Override
    public String getSigLine()
    {
        String sigLine = getProperty(SIG_LINE_PROP_NAME, false);
        
        // isBlank also catches whitespace-only values; for example, a stored "   " yields the
        // default line, just as null does.
        if (StringUtils.isBlank(sigLine)) {
        	// getTargetPlatform() must also return a non-null value, or this line throws
        	// NullPointerException; its friendly name fills the resource string's format argument.
        	sigLine = resources.getString(R.string.default_sig_line, calvoriaConst.getTargetPlatform().getFriendlyName());
        }
        
        return sigLine;
    }

    @Override
    public void setAddSigLine(boolean addSigLine)
    {
        try {
			HierarchicalPropertiesUtils.setBoolean(this, ADD_SIG_LINE_PROP_NAME, addSigLine, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }

    @Override
    public boolean isAddSigLine()
    {
        try {
			// Default true, so the signature line, stored or default, is reported as to be added
			// unless false is stored.
			return HierarchicalPropertiesUtils.getBoolean(this, ADD_SIG_LINE_PROP_NAME, true, false);
		} catch (HierarchicalPropertiesException e) {
			throw new HierarchicalPropertiesRuntimeException(e);
		}
    }
}
