/*
 * Lets the user add one entry to the injected certificate trust list. The thumbprint is typed in
 * or passed in the intent, a status is picked from a spinner, and an allow-expired flag is set.
 * onCreate wires the views and pre-fills the thumbprint, and the add button runs onAddClicked.
 * onAddClicked validates the thumbprint, rejects duplicates, builds the entry through ctl, adds it
 * and finishes with RESULT_OK. Validation failures open one of three dialogs by id through
 * showDialog and onCreateDialog. Any exception becomes a toast and the screen stays open.
 */
package com.calvoria.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvoria.android.application.R;

import javax.inject.Inject;

import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.util.Check;
import mitm.common.util.HexUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddCTLEntryActivity extends Hilt_AddCTLEntryActivity
{
    private static final Logger logger = LoggerFactory.getLogger(AddCTLEntryActivity.class);

    /**
     * Intent extra key read in onCreate and written by createAddCTLEntryActivityIntent, so both
     * sides must use this same constant.
     */
    public final static String THUMBPRINT_EXTRA_NAME = "thumbprint";

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
     * each other.
     */
    private final static int THUMBPRINT_MISSING = 0;
    private final static int THUMBPRINT_INVALID = 1;
    private final static int ENTRY_ALREADY_ADDED = 2;
    
    /**
     * Assigned by AddCTLEntryActivity_MembersInjector.injectCtl; onAddClicked uses it for the
     * duplicate lookup, for creating the entry and for adding it.
     */
    @Inject
    CTL ctl;
    
    protected EditText thumbprintEdit;
    protected Spinner statusSpinner;
    protected CheckBox allowExpiredCheckBox;
    protected Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_ctl_entry);
        
        thumbprintEdit = findViewById(R.id.addCTLEntryThumbprint);
        statusSpinner = findViewById(R.id.addCTLEntryStatus);
        allowExpiredCheckBox = findViewById(R.id.addCTLEntryAllowExpired);
        addButton = findViewById(R.id.addCTLEntryAdd);

        Intent intent = getIntent();
        
        String thumbprint = intent.getStringExtra(THUMBPRINT_EXTRA_NAME);

        // A supplied thumbprint is shown but locked, so the user only picks status and flag; a
        // null or empty extra leaves the field empty and editable.
        if (StringUtils.isNotEmpty(thumbprint)) {
            thumbprintEdit.setText(thumbprint);
            thumbprintEdit.setEnabled(false);
        }
        
        // The spinner lists every CTLEntryStatus name and starts on WHITELISTED.
        prepareSpinner(statusSpinner, getStatusValues(), CTLEntryStatus.WHITELISTED.getName());           

        addButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onAddClicked();
            }
        });
    }

    /**
     * Names come out in enum declaration order; onAddClicked maps the chosen name back with
     * CTLEntryStatus.fromName, so each name must resolve back to its status.
     */
    private String[] getStatusValues()
    {
        CTLEntryStatus[] statuses = CTLEntryStatus.values();
        
        String[] values = new String[statuses.length];
        
        for (int i = 0; i < statuses.length; i++) {
            values[i] = statuses[i].getName();
        }
        
        return values;
    }
    
    /**
     * The initial item is found by matching selected against the adapter's values.
     */
    private void prepareSpinner(Spinner spinner, String[] values, String selected)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // needs to be done after the spinner.setAdapter(..) call
        spinner.setSelection(adapter.getPosition(selected));
    }    
    
    /**
     * Maps each dialog id to an alert with its own message; any other id returns null. Android
     * keeps the dialog created here for an id and reuses it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) {
        case THUMBPRINT_MISSING:
        {   
            return createAlert(R.string.add_ctl_entry_thumbprint_missing);
        }
        case THUMBPRINT_INVALID:
        {   
            return createAlert(R.string.add_ctl_entry_thumbprint_invalid);
        }
        case ENTRY_ALREADY_ADDED:
        {   
            return createAlert(R.string.add_ctl_entry_already_added);
        }
        default:
            break;
        }
        return null;
    }

    /**
     * Builds a titled alert with an icon and the given message; no buttons are added.
     */
    private Dialog createAlert(int messageResId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.add_ctl_entry_warning_title);
        builder.setMessage(getString(messageResId));
        
        return builder.create();
    }
    
    private void onAddClicked()
    {
        try {
            String thumbprint = thumbprintEdit.getText().toString();
            
            // Blank covers both an empty field and one holding only whitespace.
            if (StringUtils.isBlank(thumbprint)) {
                showDialog(THUMBPRINT_MISSING);
                return;
            }
            
            // Only exactly 64 hex characters pass, which is 32 bytes written as hex; a
            // 40-character hex value fails the length check.
            if (!HexUtils.isHex(thumbprint) || (thumbprint.length() != 64)) {
                showDialog(THUMBPRINT_INVALID);
                return;
            }
            
            // An existing entry for the same thumbprint counts as a duplicate and nothing is
            // changed.
            CTLEntry entry = ctl.getEntry(thumbprint);
            
            if (entry != null) {
                showDialog(ENTRY_ALREADY_ADDED);
                return;
            }
            
            String statusName = (String) statusSpinner.getSelectedItem();
            
            // A name that fromName does not resolve fails Check.notNull, and that exception ends
            // in the toast below.
            CTLEntryStatus status = CTLEntryStatus.fromName(statusName);
            Check.notNull(status, "status");
            
            // The entry is created and filled first and only then added, so the list receives it
            // with status and flag already set.
            entry = ctl.createEntry(thumbprint);
            
            entry.setStatus(status);
            entry.setAllowExpired(allowExpiredCheckBox.isChecked());
            
            ctl.addEntry(entry);
            
            // Tells the caller an entry was added; leaving by back keeps the default canceled
            // result.
            setResult(Activity.RESULT_OK);

            finish();
        }
        catch(Exception e) {
            // Any failure, including from ctl, keeps the activity open and shows the exception
            // message in a toast.
            logger.error("Error adding CTL entry", e);
            Toast.makeText(this, getString(R.string.add_ctl_entry_error, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Builds the launch intent; a null or empty thumbprint omits the extra, so the field opens
     * empty and editable.
     */
    public static Intent createAddCTLEntryActivityIntent(Context context, String thumbprint)
    {
        Intent result = new Intent(context, AddCTLEntryActivity.class);
        
        if (StringUtils.isNotEmpty(thumbprint)) {
            result.putExtra(THUMBPRINT_EXTRA_NAME, thumbprint);        
        }
        
        return result;
    }
}
