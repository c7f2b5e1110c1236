/*
 * Shows the CRL settings in a form and writes the user's edits back to the injected CRLSettings.
 * onCreate inflates the layout, finds each field and fills it from settings: the three timeouts go
 * through ViewUtils, the size limit is divided by SizeUtils.KB, and the HTTP and LDAP switches
 * become check boxes. Pressing save copies every field back through the matching setter and then
 * calls settings.save(). Any failure along the way is logged and shown in a toast rather than
 * thrown.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.CRLSettings;
import com.calvoria.android.common.view.ViewUtils;

import javax.inject.Inject;

import mitm.common.util.SizeUtils;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRLSettingsActivity extends Hilt_CRLSettingsActivity {	
	private static final Logger logger = LoggerFactory.getLogger(CRLSettingsActivity.class);

	@Inject
	CRLSettings settings;
	
	protected EditText connectTimeoutEdit;
	protected EditText readTimeoutEdit;
	protected EditText totalTimeoutEdit;	
	protected EditText maxCRLSizeEdit;
	protected CheckBox httpEnabledCheckBox;
	protected CheckBox ldapEnabledCheckBox;
	protected Button saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate runs first because the injected settings field is read further down in
		// this method.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crl_settings);

		totalTimeoutEdit = (EditText) this.findViewById(R.id.crlSettingsTotalTimeout);
		connectTimeoutEdit = (EditText) this.findViewById(R.id.crlSettingsConnectTimeout);
		readTimeoutEdit = (EditText) this.findViewById(R.id.crlSettingsReadTimeout);
		maxCRLSizeEdit = (EditText) this.findViewById(R.id.crlSettingsMaxCRLSize);
		httpEnabledCheckBox = (CheckBox) this.findViewById(R.id.crlSettingsHTTPEnabled);
		ldapEnabledCheckBox = (CheckBox) this.findViewById(R.id.crlSettingsLDAPEnabled);
		
		saveButton = (Button) this.findViewById(R.id.save_button);

		ViewUtils.setSecondsFromMilliseconds(totalTimeoutEdit, settings.getTotalTimeout());
		ViewUtils.setSecondsFromMilliseconds(connectTimeoutEdit, settings.getConnectTimeout());
		ViewUtils.setSecondsFromMilliseconds(readTimeoutEdit, settings.getReadTimeout());
		// Integer division shows the stored limit in whole KB units and drops any remainder below
		// one unit. save multiplies by the same unit when writing it back.
		maxCRLSizeEdit.setText(Long.toString(settings.getMaxBytes()/ SizeUtils.KB));

		httpEnabledCheckBox.setChecked(settings.isHttpEnabled());
		ldapEnabledCheckBox.setChecked(settings.isLDAPEnabled());		
		
		saveButton.setOnClickListener(view -> save());
	}

	private boolean save()
	{
		// Stays true unless something in the try block throws.
		boolean result = true;
		
		try {
			settings.setTotalTimeout(ViewUtils.getMillisecondsFromSeconds(totalTimeoutEdit, 300L));
			settings.setConnectTimeout(ViewUtils.getMillisecondsFromSeconds(connectTimeoutEdit, 60L));
			settings.setReadTimeout(ViewUtils.getMillisecondsFromSeconds(readTimeoutEdit, 60L));
			// NumberUtils.toLong returns 1024 for blank or non-numeric text. So input such as
			// "abc" is saved as 1024 * SizeUtils.KB bytes.
			settings.setMaxBytes(NumberUtils.toLong(maxCRLSizeEdit.getText().toString(), 1024L) * SizeUtils.KB);
			settings.setHttpEnabled(httpEnabledCheckBox.isChecked());
			settings.setLDAPEnabled(ldapEnabledCheckBox.isChecked());			
			// Runs only if every setter succeeded. If one throws, the setters before it have
			// already been called on the settings object, but save() is skipped.
			settings.save();
		}
		catch (Exception e) {
			// Catching Exception covers failures from ViewUtils, from any setter and from save().
			// The exception's message is put into the toast text.
			logger.error("Error saving settings", e);
			
			Toast.makeText(this, getString(R.string.settings_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
}
