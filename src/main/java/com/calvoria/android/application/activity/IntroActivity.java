/*
 * Shows an introduction screen with two link-enabled texts and a two-button wizard panel. The next
 * button just closes the screen. The back button is relabeled with the no-more text; pressing it
 * maxes out the intro count in the injected system settings, saves them and then closes.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.view.WizardButtonPanel;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidEntryPoint
public class IntroActivity extends Hilt_IntroActivity
{
	private static final Logger logger = LoggerFactory.getLogger(IntroActivity.class);
	
    @Inject
    SystemSettings systemSettings;

    protected WizardButtonPanel buttonPanel;

    protected TextView introTextView1;
    protected TextView introTextView2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity);

        buttonPanel = findViewById(R.id.wizardButtonPanel);

        introTextView1 = findViewById(R.id.introText1);
        introTextView2 = findViewById(R.id.introText2);

        // LinkMovementMethod makes links inside the text respond to taps. The first text keeps the
        // content from its layout; only the second is set here.
        introTextView1.setMovementMethod(LinkMovementMethod.getInstance());
        introTextView1.setLinkTextColor(getResources().getColor(R.color.blue));

        introTextView2.setText(R.string.ciphermail_intro2);
        introTextView2.setMovementMethod(LinkMovementMethod.getInstance());
        introTextView2.setLinkTextColor(getResources().getColor(R.color.blue));

        buttonPanel.setOnClickBackListener(v -> onClickShowNoMore());

        buttonPanel.setOnClickNextListener(v -> onClickNext());

        Button nextButton = buttonPanel.getNextButton();
        Button backButton = buttonPanel.getBackButton();

        nextButton.setText(R.string.intro_activity_next_button_text);
        // Clears any drawables on the panel buttons so only the new labels show.
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        backButton.setText(R.string.intro_activity_no_more_text);
        backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void onClickNext()
    {
        finish();
    }

    /**
     * A failure to update or save the settings is only logged, and the screen closes either way.
     */
    private void onClickShowNoMore()
    {
        try {
            systemSettings.maxOutNumberOfIntroShown();
            systemSettings.save();
        }
        catch(Exception e)
        {
            logger.error("Error", e);
        }

        finish();
    }
}
