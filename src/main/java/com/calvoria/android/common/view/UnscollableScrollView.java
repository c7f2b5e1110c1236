/*
 * A ScrollView that can be switched off and that leaves mostly horizontal drags to its children.
 * While scrolling is disabled it never intercepts touches and swallows the ones that reach it.
 * Otherwise YScrollDetector decides which moves the scroll view takes.
 */
package com.calvoria.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UnscollableScrollView extends ScrollView 
{
    private final GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());
    
    private boolean scrollDisabled;
    
    public UnscollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) 
    {
        // Returning false hands every event to the children.
        if (scrollDisabled) {
            return false;
        }
        
        // The super call runs on every event so ScrollView keeps tracking the gesture even when
        // its result is discarded. ACTION_DOWN always passes that result back so the gesture can
        // start.
        boolean result = super.onInterceptTouchEvent(ev);
        
        if (gestureDetector.onTouchEvent(ev) || (ev.getAction() == MotionEvent.ACTION_DOWN)) {
            return result;
        }
        
        return false;
    }
    
    public void setDisableScroll(boolean value)
    {
        scrollDisabled = value;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) 
    {   
        // When disabled, the event is consumed without scrolling.
        return !scrollDisabled ? super.onTouchEvent(ev) : true;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener 
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True only for mostly vertical moves; e.g. distanceX 10 and distanceY 4 gives false,
            // so the move is not intercepted.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
