/*
 * Shows the about screen without a title bar. Its text is filled with the target platform's
 * friendly name, the version name and the version number, all taken from the injected constants
 * object.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.R;

import javax.inject.Inject;

public class AboutCalvoriaActivity extends Hilt_AboutCalvoriaActivity
{
    @Inject
    CalvoriaConst calvoriaConst;

    protected TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Window features must be requested before setContentView
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_calvoria);

        textView = (TextView) findViewById(R.id.about_calvoria_text);

        // Arguments fill the about_calvoria_text placeholders in this order: friendly platform name,
        // version name, version number.
        textView.setText(getString(R.string.about_calvoria_text, 
                calvoriaConst.getTargetPlatform().getFriendlyName(),
                calvoriaConst.getVersionName(),
                calvoriaConst.getVersionNumber())
        );

        // Without a link movement method, links inside the formatted text would not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
