/*
 * Shows the general settings screen and loads the current values from the injected SystemSettings
 * into a message-size field and three checkboxes. Tapping Save writes them back. save() copies
 * each widget into the settings, applies the debug choice to the LogManager at once, and then
 * persists the settings. Any exception is logged and shown in a toast, and save() returns whether
 * it succeeded.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.logging.LogManager;

import javax.inject.Inject;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralSettingsActivity extends Hilt_GeneralSettingsActivity
{
	private static final Logger logger = LoggerFactory.getLogger(GeneralSettingsActivity.class);
	
	private static final int SELECT_DRAFT_REQUEST_CODE = 0;
	
	protected EditText maxMessageSizeEdit;
	protected CheckBox autoWhitelistCheckbox;
	protected CheckBox useSignersForReplyCheckbox;
    protected CheckBox debugCheckbox;
	protected Button saveButton;
	
    @Inject
    SystemSettings settings;
	
    @Inject
    LogManager logManager;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.general_settings);

		maxMessageSizeEdit = (EditText) findViewById(R.id.generalSettingsMaxMessageSize);
		autoWhitelistCheckbox = (CheckBox) findViewById(R.id.generalSettingsAutoWhitelist);
		useSignersForReplyCheckbox = (CheckBox) findViewById(R.id.generalSettingsUseSignersForReply);
		debugCheckbox = (CheckBox) findViewById(R.id.generalSettingsDebug);
		saveButton = (Button) findViewById(R.id.save_button);
		
		maxMessageSizeEdit.setText(Integer.toString(settings.getMaxMessageSize()));
		autoWhitelistCheckbox.setChecked(settings.isAutoWhiteListOnImport());
		useSignersForReplyCheckbox.setChecked(settings.isUseSignersForReply());
		debugCheckbox.setChecked(settings.isEnableDebug());
		
		// The screen closes only when save() succeeded; on a failure it stays open and the toast
		// shows the error.
		saveButton.setOnClickListener(view -> {
            if (save()) {
                finish();
            }
        });
	}

    /**
     * Parses the field text. Empty text, non-numeric text such as "12a", or a number beyond int
     * range yields defaultValue, because NumberUtils.toInt returns the default when parsing fails.
     */
    private int toInt(EditText editText, int defaultValue) {
        return NumberUtils.toInt(editText.getText().toString(), defaultValue);
    }
	
	private boolean save()
	{
		boolean success = true;
	    
	    try {
	        // An empty or invalid size field is therefore stored as 0.
	        settings.setMaxMessageSize(toInt(maxMessageSizeEdit, 0));
            settings.setAutoWhiteListOnImport(autoWhitelistCheckbox.isChecked());
            settings.setUseSignersForReply(useSignersForReplyCheckbox.isChecked());
            settings.setEnableDebug(debugCheckbox.isChecked());
            // The log level changes before settings.save(). If saving then throws, the debug level
            // and the in-memory settings keep the new values even though the toast reports a
            // failure.
            logManager.setDebugLevel(debugCheckbox.isChecked());

            settings.save();
		}
		catch (Exception e) {
            logger.error("Error saving settings", e);

		    Toast.makeText(this, getString(R.string.settings_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
		    success = false;
		}

		return success;
	}
}
