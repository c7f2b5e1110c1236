/*
 * A wizard button bar whose next and back buttons are found lazily among its inflated children.
 * Each public method calls init first, so they may be called in any order once the layout is
 * inflated.
 */
package com.calvoria.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvoria.android.application.R;

public class WizardButtonPanel extends LinearLayout 
{   
    /*
     * Used to keep track if all properties of this class have been initialized
     * so we only have to do it once.
     */
    private boolean initialized;
    
    private Button nextButton;
    private Button backButton;
    
    public WizardButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Finds children by id, so it must not run before the layout is inflated; the constructor is
     * too early.
     */
    private void init()
    {
        if (initialized) {
            return;
        }
        
        nextButton = (Button)findViewById(R.id.wizardPanelNextButton);
        backButton = (Button)findViewById(R.id.wizardPanelBackButton);
        
        initialized = true;
    }
    
    public void setOnClickNextListener(OnClickListener onClickListener)
    {
        init();
        
        // A null listener leaves the button's listener and visibility unchanged; a non-null one
        // also makes the button visible.
        if (onClickListener != null)
        {
            nextButton.setOnClickListener(onClickListener);
            nextButton.setVisibility(VISIBLE);
        }
    }
    
    public void setOnClickBackListener(OnClickListener onClickListener)
    {
        init();
        
        if (onClickListener != null)
        {
            backButton.setOnClickListener(onClickListener);
            backButton.setVisibility(VISIBLE);
        }
    }
    
    public Button getNextButton() 
    {
        init();
        
        return nextButton;
    }

    public Button getBackButton() 
    {
        init();
        
        return backButton;
    }
}
