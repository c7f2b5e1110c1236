/*
 * Shows a not-registered screen without a title bar and closes it automatically after a fixed
 * delay. onCreate sets the window feature and layout, then posts a delayed finish() on a handler
 * the activity holds, so no user action is needed to dismiss it.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.calvoria.android.application.R;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class NotRegisteredActivity extends Hilt_NotRegisteredActivity
{
    /**
     * Delay in milliseconds before the screen closes itself, so 5000 gives five seconds.
     */
    private final int DELAY = 5000; //msec
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Window features must be requested before any content is set, so this runs ahead of
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.not_registered);
        
        /*
         * Close this activity in DELAY msec
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	finish();
            }
        }, DELAY);
    }
}
