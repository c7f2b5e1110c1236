/*
 * Checks the first-run intro through Robolectric. The launcher starts IntroActivity, and the test
 * builds that activity from the captured intent and clicks its button panel. It then hands the
 * intro's result back to the launcher by hand, so the launcher can go on to the setup wizard. The
 * assertions read the shared preferences that record whether, and how often, the intro was shown.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.assertStarted;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.application.wizard.StartWizardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest
{
    /**
     * Runs after every test so that the database the launcher opened does not stay open into the
     * next test.
     */
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * The first launch shows the intro once; closing it with Next starts the setup wizard.
     */
    @Test
    public void firstLaunchShowsIntroThenWizard()
    {
        // The launcher is kept because its shadow must receive the intro's result further down.
        Calvoria calvoria = launcher();

        // At this point the intro is only requested, not running; building the captured intent
        // gives a real activity whose views can be read.
        Intent introIntent = awaitStartedActivity(IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();

        assertTrue(((TextView) intro.findViewById(R.id.introText1)).getText().length() > 0);
        assertEquals(application().getString(R.string.ciphermail_intro2),
                ((TextView) intro.findViewById(R.id.introText2)).getText().toString());

        // Next has to finish the intro, but the launcher only learns of it through the result that
        // is delivered by hand next.
        intro.buttonPanel.getNextButton().performClick();
        assertTrue(intro.isFinishing());

        // Robolectric does not route results between activities, so the launcher is given
        // RESULT_CANCELED for the intro intent; the wizard is expected to start from that alone.
        shadowOf(calvoria).receiveResult(introIntent, Activity.RESULT_CANCELED, null);

        assertStarted(StartWizardActivity.class, shadowOf(application()).getNextStartedActivity());
        // Two separate records are kept: a boolean flag, and an int counter that is 1 after a
        // single showing.
        assertTrue(prefs().getBoolean("readme_shown", false));
        assertEquals(1, prefs().getInt("number_intro_shown", 0));

        // The next launch goes straight to the wizard, without the intro.
        launcher();

        // With the flag set, the second launcher queues only the wizard; the following null check
        // proves that no intro is waiting behind it.
        assertStarted(StartWizardActivity.class, shadowOf(application()).getNextStartedActivity());
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    /**
     * "Don't show again" stores the maxed-out count in the system settings and closes the intro.
     */
    @Test
    public void showNoMoreStoresTheCount()
    {
        launcher();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                awaitStartedActivity(IntroActivity.class)).setup().get();

        // On the intro, the back button of the panel is the "Don't show again" action.
        intro.buttonPanel.getBackButton().performClick();

        assertTrue(intro.isFinishing());
        // This count is a string, "2", under a different key from the int counter used in the
        // first test.
        assertEquals("2", prefs().getString("numberOfIntroShown", null));
    }
}
