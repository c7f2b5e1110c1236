/*
 * Shows one LDAP server's settings in a form and, in ADD or EDIT mode, checks and stores them.
 * onCreate binds the widgets and reads the mode and server name from the intent extras. It wires
 * the buttons and, for EDIT or VIEW, fills the form from the record that the injected manager
 * returns for that name. The OK button runs saveSettings, which requires a non-blank name and host
 * and then runs saveSettingsInTransaction inside the injected transaction manager. The mode and
 * name fields set in onCreate decide there whether a record is created, updated or renamed, and
 * input problems appear as alert dialogs built by onCreateDialog.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.common.directory.DirectoryException;
import com.calvoria.android.common.directory.LDAPServerSettings;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.directory.SearchScope;
import com.calvoria.android.common.view.EnumSpinner;
import com.calvoria.android.common.view.ViewUtils;
import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPServerSettingsActivity extends Hilt_LDAPServerSettingsActivity
{
    private static final Logger logger = LoggerFactory.getLogger(LDAPServerSettingsActivity.class);

    /**
     * Set by the members injector; onCreate loads a record through it, and the save methods use it
     * to look up, create, store and delete records.
     */
    @Inject
    LDAPServerSettingsManager serverSettingsManager;
    /**
     * Runs the whole save as one database transaction, so in a rename the store of the new record
     * and the delete of the old name are rolled back together if either throws.
     */
    @Inject
    TransactionManager transactionManager;

    /**
     * Intent extra holding a Mode constant's name; onCreate reads it with Mode.valueOf, so it must
     * match a constant exactly, such as "EDIT".
     */
    public static final String MODE_EXTRA = "mode";
    /**
     * Intent extra holding the name of the stored record to load; EDIT and VIEW need it.
     */
    public static final String NAME_EXTRA = "name";

    /**
     * ADD starts from an empty form and refuses a name that is already stored; EDIT loads a record
     * and allows renaming it; VIEW loads a record, hides the OK/Cancel group and shows the edit
     * button.
     */
    public enum Mode {
        ADD,
        EDIT,
        VIEW
    }

    /**
     * Dialog ids passed to showDialog and turned into alerts by onCreateDialog, one message each.
     */
    private static final int NAME_MISSING_DIALOG = 0;
    private static final int NAME_EXISTS_DIALOG = 1;
    private static final int HOST_MISSING_DIALOG = 2;
    
    protected CheckBox enabledCheckBox;

    protected EditText nameEdit;
    protected EditText hostEdit;
    protected EditText portEdit;
    protected EditText baseDNEdit;
    protected EnumSpinner searchScopeSpinner;
    protected EditText rawFilterEdit;
    protected CheckBox useSSLCheckBox;
    protected CheckBox enableStartTLSCheckBox;
    protected CheckBox trustAllCertifcatesCheckBox;
    protected EditText timeLimitEdit;
    protected EditText connectTimeoutEdit;
    protected EditText responseTimeoutEdit;
    protected EditText maxMessageSizeEdit;

    /**
     * Stays ADD when the intent has no mode extra; onEditClicked switches it to EDIT, and
     * saveSettingsInTransaction reads it to tell an add from an update or rename.
     */
    private Mode mode = Mode.ADD;
    /**
     * Name the screen was opened with. In EDIT mode saveSettingsInTransaction compares it with the
     * edited name to detect a rename, and deletes the record under this name afterwards.
     */
    private String name;
    
    protected Button okButton;
    protected Button cancelButton;
    protected Button editButton;
    protected Button credentialsButton;
    protected ViewGroup buttonGroup;
    protected ViewGroup editButtonGroup;
    
    protected EditText bindDNEdit;
    protected EditText passwordEdit;
    /**
     * Holds the bind DN and password fields; the credentials button toggles its visibility.
     */
    protected LinearLayout ldapServerSettingsCredentialsGroup;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which return null otherwise.
        setContentView(R.layout.ldap_server_settings);
        
        nameEdit = (EditText) findViewById(R.id.ldapServerSettingsName);
        enabledCheckBox = (CheckBox) findViewById(R.id.ldapServerSettingsEnabled);
        hostEdit = (EditText) findViewById(R.id.ldapServerSettingsHost);
        portEdit = (EditText) findViewById(R.id.ldapServerSettingsPort);
        baseDNEdit = (EditText) findViewById(R.id.ldapServerSettingsBaseDN);
        searchScopeSpinner = (EnumSpinner) findViewById(R.id.ldapServerSettingsSearchScope);
        rawFilterEdit = (EditText) findViewById(R.id.ldapServerSettingsRawFilter);
        useSSLCheckBox = (CheckBox) findViewById(R.id.ldapServerSettingsUseSSL);
        enableStartTLSCheckBox = (CheckBox) findViewById(R.id.ldapServerSettingsEnableStartTLS);
        trustAllCertifcatesCheckBox = (CheckBox) findViewById(R.id.ldapServerSettingsTrustAllCertificates);
        timeLimitEdit = (EditText) findViewById(R.id.ldapServerSettingsTimeLimit);
        connectTimeoutEdit = (EditText) findViewById(R.id.ldapServerSettingsConnectTimeout);
        responseTimeoutEdit = (EditText) findViewById(R.id.ldapServerSettingsResponseTimeout);
        maxMessageSizeEdit = (EditText) findViewById(R.id.ldapServerSettingsMaxMessageSize);
        
        credentialsButton = (Button) findViewById(R.id.ldap_credentials);
        
        buttonGroup = (ViewGroup) findViewById(R.id.ldapServerSettingsButtonGroup);
        editButtonGroup = (ViewGroup) findViewById(R.id.editButtonGroup);
        
        editButton = (Button) findViewById(R.id.edit);
        okButton = (Button) findViewById(R.id.ldapServerSettingsOK);
        cancelButton = (Button) findViewById(R.id.ldapServerSettingsCancel);
        
        bindDNEdit = (EditText) findViewById(R.id.ldapServerSettingsBindDN);
        passwordEdit = (EditText) findViewById(R.id.ldapServerSettingsPassword);
        ldapServerSettingsCredentialsGroup = (LinearLayout) findViewById(R.id.ldapServerSettingsCredentialsGroup);
        
        String modeStr = getIntent().getStringExtra(LDAPServerSettingsActivity.MODE_EXTRA);
        
        if (modeStr != null) {
        	// valueOf throws IllegalArgumentException for a string that is not a constant name,
        	// and this call sits outside the try block below.
        	mode = LDAPServerSettingsActivity.Mode.valueOf(modeStr);
        }

        name = getIntent().getStringExtra(LDAPServerSettingsActivity.NAME_EXTRA);
        
        // Lists the SearchScope constants with SUB preselected; a loaded record replaces the
        // selection further down.
        searchScopeSpinner.init(SearchScope.class, SearchScope.SUB);
        
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOKButton();
			}
		});

        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditClicked();
			}
		});
        
        // Hidden by default; only VIEW mode shows it again.
        editButton.setVisibility(View.GONE);

        credentialsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown also needs every ancestor to be visible, so the toggle follows what is
				// actually on screen.
				if (ldapServerSettingsCredentialsGroup.isShown()) {
					ldapServerSettingsCredentialsGroup.setVisibility(View.GONE);
				}
				else {
					ldapServerSettingsCredentialsGroup.setVisibility(View.VISIBLE);
				}
			}
		});

        // ADD mode loads nothing and keeps the form as the layout defines it.
        if (mode == LDAPServerSettingsActivity.Mode.EDIT || mode == LDAPServerSettingsActivity.Mode.VIEW)
        {
            try {
                // A missing name or an unknown record throws into the catch below, so the button
                // visibility and the fields are left as they were before this block.
                if (StringUtils.isEmpty(name)) {
                    throw new IllegalArgumentException("Name is missing");
                }
                
                LDAPServerSettings settings = serverSettingsManager.getServerSettings(name);
                
                if (settings == null) {
                    throw new IllegalArgumentException("settings not found");
                }
                
                if (mode == LDAPServerSettingsActivity.Mode.VIEW)
                {
                	// In VIEW the OK/Cancel group and the credentials button are hidden, so
                	// nothing can be saved until onEditClicked shows them again.
                	buttonGroup.setVisibility(View.GONE);
                	editButton.setVisibility(View.VISIBLE);
                	credentialsButton.setVisibility(View.GONE);
                }
                else {
                	buttonGroup.setVisibility(View.VISIBLE);
                	editButton.setVisibility(View.GONE);
                	
                	bindDNEdit.setText(settings.getBindDN());
                    passwordEdit.setText(settings.getPassword());
                    
                    credentialsButton.setVisibility(View.VISIBLE);
                }
                
                nameEdit.setText(name);
                enabledCheckBox.setChecked(settings.isEnabled());
                hostEdit.setText(settings.getHost());
                // The port appears as its decimal string, e.g. 389 becomes "389".
                portEdit.setText(Integer.toString(
                        settings.getPort()));
                baseDNEdit.setText(settings.getBaseDN());
                searchScopeSpinner.setSelectedItem(settings.getSearchScope());
                rawFilterEdit.setText(settings.getRawFilter());
                useSSLCheckBox.setChecked(settings.isUseSSL());
                enableStartTLSCheckBox.setChecked(settings.isEnableStartTLS());
                trustAllCertifcatesCheckBox.setChecked(settings.isTrustAllCertificates());
                
                timeLimitEdit.setText(Integer.toString(
                        settings.getTimeLimitSeconds()));
                
                // Filled in every loaded mode, so a VIEW screen switched to EDIT saves the stored
                // credentials back unchanged unless they are edited.
                bindDNEdit.setText(settings.getBindDN());
                passwordEdit.setText(settings.getPassword());
                
                // saveSettingsInTransaction reads these three fields back through the matching
                // getMillisecondsFromSeconds and getByteSizeFromKB helpers, so both sides must
                // agree on units.
                ViewUtils.setSecondsFromMilliseconds(connectTimeoutEdit, settings.getConnectTimeout());
                ViewUtils.setSecondsFromMilliseconds(responseTimeoutEdit, settings.getResponseTimeout());
                ViewUtils.setKBFromByteSize(maxMessageSizeEdit, settings.getMaxMessageSize());                
            }
            catch (Exception e) {
                // A load failure is only logged and shown as a long toast with the exception
                // message; the activity stays open.
                logger.error("Error", e);
                Toast.makeText(
                        LDAPServerSettingsActivity.this, 
                        getString(R.string.general_error, e.getMessage()), 
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// Called through showDialog; the Activity creates a dialog once per id and then reuses it,
    	// and an unknown id yields null.
    	Dialog dialog;
    	
        switch(id)
        {
        case NAME_MISSING_DIALOG: dialog = createAlert(R.string.ldap_server_settings_name_missing); break;
        case NAME_EXISTS_DIALOG: dialog = createAlert(R.string.ldap_server_settings_name_exists); break;
        case HOST_MISSING_DIALOG: dialog = createAlert(R.string.ldap_server_settings_host_missing); break;
        default: dialog = null; break;
        }
        
        return dialog;
    }

    /**
     * Builds an alert with the shared icon and title and the given string resource as message; it
     * has no buttons, so it goes away by being cancelled, e.g. with the back key.
     */
    private Dialog createAlert(int msgID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.ldap_server_settings_alert_title);
        String msg = getString(msgID);
        builder.setMessage(msg);
        
        return builder.create();
    }
    
    private void onClickOKButton()
    {
        // Stay open when validation failed so the alert can be seen
        if (saveSettings()) {
            // saveSettings also returns true after a save error, so the screen closes then as
            // well, with RESULT_CANCELED set.
            finish();
        }
    }
    
    /**
     * Switches a VIEW screen to editing. The mode field becomes EDIT.
     */
    private void onEditClicked()
    {
    	mode = Mode.EDIT;
    	// Only visibility changes here; the fields already hold the values loaded in onCreate.
    	editButtonGroup.setVisibility(View.GONE);
    	buttonGroup.setVisibility(View.VISIBLE);
    	credentialsButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs inside the transaction started by saveSettings. Example: EDIT opened with "a" and the
     * field changed to "b", with no "b" stored: rename is true, a new "b" record gets every form
     * value and is stored, then "a" is deleted. If "b" were already stored, the name-exists alert
     * is shown and false is returned with nothing written.
     */
    public boolean saveSettingsInTransaction() throws DirectoryException
    {    	
        String newName = nameEdit.getText().toString();
        
        // Only EDIT can rename; in ADD this is always false.
        boolean rename = (mode == Mode.EDIT && !name.equals(newName));
        
        // Looked up by the new name, so in EDIT without a rename this is the very record being
        // edited, and it is updated in place.
        LDAPServerSettings settings = serverSettingsManager.getServerSettings(newName);
        
        if ((rename | (mode == Mode.ADD)) && (settings != null))
        {
            // The name already exists. Do not overwrite
            showDialog(NAME_EXISTS_DIALOG);
            return false;
        }
        
        // Parsed as rename | (settings == null). After the check above, a rename or an ADD always
        // arrives here with settings null, so both get a fresh record, and so does an EDIT whose
        // record no longer exists.
        if (rename | settings == null)
        {
            settings = serverSettingsManager.createLDAPServerSettings(newName);
        }
        
        settings.setEnabled(enabledCheckBox.isChecked());
        settings.setHost(hostEdit.getText().toString());
        // Each ViewUtils getter also receives a default next to the field it reads: 389 for the
        // port, 30 for the time limit, 60 for both timeouts and 64 for the maximum message size.
        settings.setPort(ViewUtils.getInt(portEdit, 389));
        settings.setBaseDN(baseDNEdit.getText().toString());
        settings.setSearchScope((SearchScope) searchScopeSpinner.getSelectedItem());
        settings.setRawFilter(rawFilterEdit.getText().toString());
        settings.setUseSSL(useSSLCheckBox.isChecked());
        settings.setEnableStartTLS(enableStartTLSCheckBox.isChecked());
        settings.setTrustAllCertificates(trustAllCertifcatesCheckBox.isChecked());
        settings.setTimeLimitSeconds(ViewUtils.getInt(timeLimitEdit, 30));
        settings.setConnectTimeout(ViewUtils.getMillisecondsFromSeconds(connectTimeoutEdit, 60L));
        settings.setResponseTimeout(ViewUtils.getMillisecondsFromSeconds(responseTimeoutEdit, 60L));
        settings.setMaxMessageSize(ViewUtils.getByteSizeFromKB(maxMessageSizeEdit, 64));
        
        settings.setBindDN(bindDNEdit.getText().toString());
        settings.setPassword(passwordEdit.getText().toString());
        
        // Storing comes before deleting the old name, and both happen in one transaction, so a
        // failing delete also undoes the store.
        serverSettingsManager.addOrUpdate(settings);
        
        if (rename) {
            serverSettingsManager.deleteServerSettings(name);
        }
        
        return true;
    }
    
    /**
     * Returns false when a required-field alert or the name-exists alert is showing, so the screen
     * stays open. Returns true after a successful save, with RESULT_OK set. It also returns true
     * after a save error, which is logged, shown in a warning box and reported as RESULT_CANCELED.
     */
    public boolean saveSettings()
    {
        try {
            // isBlank counts whitespace-only text such as "   " as missing.
            if (StringUtils.isBlank(nameEdit.getText().toString()))
            {
                // Name is mandatory
                showDialog(NAME_MISSING_DIALOG);
                return false;
            }
            
            if (StringUtils.isBlank(hostEdit.getText().toString()))
            {
                // Host is mandatory
                showDialog(HOST_MISSING_DIALOG);
                return false;
            }
                         
            // callInTransaction hands back the callable's Boolean; false means the name-exists
            // alert is already showing.
            if (!transactionManager.callInTransaction(new Callable<Boolean>() 
		    {
				public Boolean call() throws Exception 
				{
					return saveSettingsInTransaction();
				}
            })) {
                return false;
            }

            setResult(RESULT_OK);
        }
        catch (Exception e) {
            logger.error("Error adding LDAP server", e);

            SimpleMessageBoxActivity.showWarnMessageBox(this, 
                    R.string.general_error_title, getString(R.string.ldap_server_settings_error, e.getMessage()));

            setResult(RESULT_CANCELED);
        }

        return true;
    }
}
