/*
 * Shows a small message box without a title bar, holding an icon, a title and a text taken from
 * intent extras stored under the three key constants. The static helpers build that intent.
 * Overloads taking resource ids resolve them with context.getString and delegate to the String
 * versions. The info variants pick the exclamation_circle drawable and the warn variants
 * alert_dialog_icon, and both end in createMessageBoxIntent. The show methods start the activity
 * from the given context, while the create methods return the intent so the caller can start it.
 */
package com.calvoria.android.application.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.android.application.R;

public class SimpleMessageBoxActivity extends Hilt_SimpleMessageBoxActivity
{
	/**
	 * Extra keys written by createMessageBoxIntent and read back in onCreate; both sides must use
	 * these same constants.
	 */
	public static final String TITLE_EXTRA_PARAM = "title";
	public static final String TEXT_EXTRA_PARAM = "text";
	public static final String ICON_RESID_EXTRA_PARAM = "icon";
	
	protected TextView titleView;
	protected TextView textView;
	protected ImageView iconView;
	
	private String title;
	private String text;
	private int iconResId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.simple_messagebox);
    
    	iconView = findViewById(R.id.simple_messagebox_icon);
    	titleView = findViewById(R.id.simple_messagebox_title);
    	textView = findViewById(R.id.simple_messagebox_text);
    	
    	// Values are read afresh from the launching intent on every onCreate; a missing string
    	// extra gives null and a missing icon gives 0.
    	title = getIntent().getStringExtra(TITLE_EXTRA_PARAM);
    	text = getIntent().getStringExtra(TEXT_EXTRA_PARAM);
    	iconResId = getIntent().getIntExtra(ICON_RESID_EXTRA_PARAM, 0);
    	
    	iconView.setImageResource(iconResId);
    	titleView.setText(title);
    	textView.setText(text);
	}
	
	/**
	 * Example: titleResId and textResId are turned into their strings here, then the String
	 * overload picks the info icon, so the resulting intent carries exclamation_circle plus both
	 * strings.
	 */
	public static Intent createInfoMessageBoxIntent(Context context, int titleResId, int textResId)
	{   	
		return createInfoMessageBoxIntent(context, context.getString(titleResId), 
				context.getString(textResId));
	}
    
    public static void showInfoMessageBox(Context context, int titleResId, int textResId) 
    {
    	showInfoMessageBox(context, context.getString(titleResId), context.getString(textResId));
    }
	
	public static Intent createInfoMessageBoxIntent(Context context, int titleResId, String message)
	{
		return createInfoMessageBoxIntent(context, context.getString(titleResId), message);
	}
    
    public static void showInfoMessageBox(Context context, int titleResId, String message) 
    {
    	showInfoMessageBox(context, context.getString(titleResId), message);
    }
    
    public static Intent createInfoMessageBoxIntent(Context context, String title, String message)
    {
    	return createMessageBoxIntent(context, R.drawable.exclamation_circle, title, message);
    }
    
    public static void showInfoMessageBox(Context context, String title, String message) 
    {
    	showMessageBox(context, R.drawable.exclamation_circle, title, message);
    }
	
    //
    // Warn message box
    //
    
    public static Intent createWarnMessageBoxIntent(Context context, int titleResId, int textResId)
	{
		// Same chain as the info overloads, ending with alert_dialog_icon as the icon.
		return createWarnMessageBoxIntent(context, context.getString(titleResId), 
				context.getString(textResId));
	}
    
    public static void showWarnMessageBox(Context context, int titleResId, int textResId) 
    {
    	showWarnMessageBox(context, context.getString(titleResId), context.getString(textResId));
    }
    
    /**
     * The String argument is used as the message text itself, not looked up as a resource.
     */
    public static Intent createWarnMessageBoxIntent(Context context, int titleResId, String textResId)
	{
		return createWarnMessageBoxIntent(context, context.getString(titleResId), textResId);
	}
    
    public static void showWarnMessageBox(Context context, int titleResId, String textResId) 
    {
    	showWarnMessageBox(context, context.getString(titleResId), textResId);
    }
    
    public static Intent createWarnMessageBoxIntent(Context context, String title, String message)
    {    	
    	return createMessageBoxIntent(context, R.drawable.alert_dialog_icon, title, message);
    }
    
    public static void showWarnMessageBox(Context context, String title, String message) 
    {    	
    	showMessageBox(context, R.drawable.alert_dialog_icon, title, message);
    }
	
	private static void showMessageBox(Context context, int iconResId, String title, String message) 
	{
		// Builds the intent exactly as the create methods do, so a box shown directly looks the
		// same as one started from a returned intent.
		context.startActivity(createMessageBoxIntent(context, iconResId, title, message));
	}
    
    /**
     * Explicit intent to this activity; title and message may be null, and onCreate passes them
     * straight to the text views.
     */
    private static Intent createMessageBoxIntent(Context context, int iconResId, String title, String message) 
    {    	
    	Intent intent = new Intent(context, SimpleMessageBoxActivity.class);

    	intent.putExtra(SimpleMessageBoxActivity.ICON_RESID_EXTRA_PARAM, iconResId);
    	intent.putExtra(SimpleMessageBoxActivity.TITLE_EXTRA_PARAM, title);
    	intent.putExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM, message);
    	
    	return intent;
    }
}
