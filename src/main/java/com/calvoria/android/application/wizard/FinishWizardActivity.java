/*
 * Ends the setup wizard. Its next button gets a finishing label and loses its icon. Pressing it
 * records the finish date in SystemSettings, saves it, sets wizard_finished in the shared
 * preferences and closes the step. Back reopens the system certificate import step. Failures are
 * only logged, and the activity finishes either way.
 */
package com.calvoria.android.application.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.calvoria.android.application.R;
import com.calvoria.android.application.dagger.AddDefaultLDAPServersTask;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.view.WizardButtonPanel;

import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinishWizardActivity extends Hilt_FinishWizardActivity
{
    private static final Logger logger = LoggerFactory.getLogger(FinishWizardActivity.class);

    @Inject
    protected SharedPreferences prefs;

    protected WizardButtonPanel buttonPanel;

    @Inject
    SystemSettings systemSettings;

    @Inject
    AddDefaultLDAPServersTask addDefaultLDAPServersTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finish_wizard);

        buttonPanel = findViewById(R.id.wizardButtonPanel);

        buttonPanel.setOnClickNextListener(view -> onClickFinish());

        Button nextButton = buttonPanel.getNextButton();

        // Replaces the default next label, because this button completes the wizard.
        nextButton.setText(R.string.finish_wizard_next_button_text);

        // remove the icon
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        buttonPanel.setOnClickBackListener(view -> FinishWizardActivity.this.onClickBack());
    }

    private void onClickFinish()
    {
        try {
            /*
             * Set the date the wizard has finished
             */
            systemSettings.setWizardFinishDate(new Date());

            // Saving comes before the flag is written, so an exception here leaves wizard_finished
            // unset even though the step closes.
            systemSettings.save();

            /*
             * Mark the wizard as finished in the preferences
             */
            prefs.edit().putBoolean("wizard_finished", true).commit();
        }
        catch (Exception e) {
            logger.error("Error", e);
        }

        // Runs on success and on failure alike, so an error never keeps the user in the wizard.
        finish();
    }

    private void onClickBack()
    {
        startActivity(new Intent(this, ImportSystemCertificatesWizardActivity.class));

        finish();
    }
}
