/*
 * Runs the first wizard page: Next opens AccountWizardActivity and finishes this page, while the
 * panel's Back button shows a dialog asking whether to cancel the wizard. Cancelling stores the
 * current time as the wizard finish date in the injected SystemSettings and saves it before
 * finishing, so a cancelled wizard is marked as finished.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.view.WizardButtonPanel;

import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class StartWizardActivity extends Hilt_StartWizardActivity 
{
	private final static Logger logger = LoggerFactory.getLogger(StartWizardActivity.class);
	
    private static final int CANCEL_WIZARD_DIALOG = 0;
    
	@Inject
	SystemSettings systemSettings;

	protected WizardButtonPanel buttonPanel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_wizard);
		
		buttonPanel = findViewById(R.id.wizardButtonPanel);
		
		buttonPanel = findViewById(R.id.wizardButtonPanel);
		buttonPanel.setOnClickBackListener(view -> showDialog(CANCEL_WIZARD_DIALOG));				
		buttonPanel.setOnClickNextListener(view -> onClickNext());
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id)
        {
        case CANCEL_WIZARD_DIALOG:
            // Id 0 is the only dialog; showDialog keeps the created dialog, so this builder runs
            // once per activity instance.
            return createCancelWizardDialog();
        default:
        	return null;
        }
    }
    
    private Dialog createCancelWizardDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartWizardActivity.this);
        
        builder.setTitle(R.string.wizard_cancel_title);
        builder.setMessage(R.string.wizard_cancel_message);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setPositiveButton(R.string.wizard_cancel_cancel, (dialog, whichButton) ->
        {
            /*
             * Mark the wizard as finished
             */
            try 
            {
            	// A failure to set or save the date is only logged; the page finishes either way,
            	// so the wizard closes even when the date was not stored.
            	systemSettings.setWizardFinishDate(new Date());
            	systemSettings.save();
			} 
            catch (Exception e) 
			{
				logger.error("Error", e);
			}
            
            finish();
        });
        // Continuing just dismisses the dialog and leaves the page as it was.
        builder.setNegativeButton(R.string.wizard_cancel_continue, (dialog, whichButton) -> dialog.dismiss());

        return builder.create();
    }   
	
    private void onClickNext()
    {
		Intent intent = new Intent(StartWizardActivity.this, AccountWizardActivity.class);
		startActivity(intent);
		finish();
    }
}
