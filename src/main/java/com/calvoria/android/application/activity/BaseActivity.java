/*
 * Common base activity. On creation it sets the framework action bar, when present, to show a
 * logo. It also offers a chain of createAlert overloads that resolve string resources and pick a
 * default icon. Every overload ends in one Material dialog builder.
 */
package com.calvoria.android.application.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.calvoria.android.application.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class BaseActivity extends AppCompatActivity
{
    protected ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // getActionBar returns the framework ActionBar, which can be null under an AppCompat
        // theme, hence the check.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            // Set a different logo
            actionBar.setLogo(R.drawable.actionbar_icon);
            /*
             * We need this to show the logo...
             */        
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }     
    
    /**
     * Overloads taking a title resource default to alert_dialog_icon.
     */
    protected Dialog createAlert(int titleResId, int messageResId) 
    {
        return createAlert(titleResId, getString(messageResId));
    }

    protected Dialog createAlert(int titleResId, String message) 
    {
        return createAlert(titleResId, message, R.drawable.alert_dialog_icon);
    }
    
    protected Dialog createAlert(int titleResId, String message, int icon) 
    {
        return createAlert(getString(titleResId), message, icon);
    }

    /**
     * Overloads taking a title string default to actionbar_icon instead.
     */
    protected Dialog createAlert(String title, String message) 
    {
        return createAlert(title, message, R.drawable.actionbar_icon);
    }
    
    /**
     * The message is parsed as HTML, so tags are interpreted and a literal '<' or '&' must be
     * escaped. The single neutral OK button only dismisses the dialog.
     */
    protected Dialog createAlert(String title, String message, int icon) 
    {
        return new MaterialAlertDialogBuilder(this, R.style.CipherMailTheme).
            setTitle(title).
            setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss()).
            setMessage(Html.fromHtml(message)).
            setIcon(icon).
            create();
    }
}
