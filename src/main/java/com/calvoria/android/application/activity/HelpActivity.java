/*
 * Shows the help screen. Each of three text views gets its help string resource, tappable links
 * through LinkMovementMethod, and a blue link color.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.calvoria.android.application.R;

public class HelpActivity extends Hilt_HelpActivity {
    protected TextView helpTextView1;
    protected TextView helpTextView2;
    protected TextView helpTextView3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);

        helpTextView1 = (TextView) findViewById(R.id.helpText1);
        helpTextView2 = (TextView) findViewById(R.id.helpText2);
        helpTextView3 = (TextView) findViewById(R.id.helpText3);

        helpTextView1.setText(R.string.ciphermail_help1);
        // Without a movement method the links in the text would render but not respond to taps, so
        // each view gets its own setMovementMethod call.
        helpTextView1.setMovementMethod(LinkMovementMethod.getInstance());
        // Resources.getColor(int) ignores the activity theme, so the color comes straight from the
        // resource.
        helpTextView1.setLinkTextColor(getResources().getColor(R.color.blue));

        helpTextView2.setText(R.string.ciphermail_help2);
        helpTextView2.setMovementMethod(LinkMovementMethod.getInstance());
        helpTextView2.setLinkTextColor(getResources().getColor(R.color.blue));

        helpTextView3.setText(R.string.ciphermail_help3);
        helpTextView3.setMovementMethod(LinkMovementMethod.getInstance());
        helpTextView3.setLinkTextColor(getResources().getColor(R.color.blue));
    }
}
