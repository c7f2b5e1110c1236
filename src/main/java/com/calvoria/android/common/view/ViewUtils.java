/*
 * Static helpers that toggle a view's visibility and move numbers between EditText fields and
 * values, converting between seconds and milliseconds and between kilobytes and bytes.
 */
package com.calvoria.android.common.view;

import android.view.View;
import android.widget.EditText;

import mitm.common.util.DateTimeUtils;
import mitm.common.util.SizeUtils;

import org.apache.commons.lang.math.NumberUtils;

public class ViewUtils 
{
	public static void toggleVisibility(View view)
	{
		if (view != null) {
			// Anything not VISIBLE, including INVISIBLE, becomes VISIBLE.
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public static int getInt(EditText editText, int defaultValue)
	{
        // Empty or non-numeric text returns defaultValue.
        return NumberUtils.toInt(editText.getText().toString(), defaultValue);
	}
	
    public static long getLong(EditText editText, long defaultValue)
    {
        return NumberUtils.toLong(editText.getText().toString(), defaultValue);
    }
    
    public static void setSecondsFromMilliseconds(EditText editText, long milliseconds)
    {
        editText.setText(Long.toString(DateTimeUtils.millisecondsToSeconds(milliseconds)));
    }
    
    public static long getMillisecondsFromSeconds(EditText editText, long defaultValue)
    {
        // The default is in seconds too, since it is multiplied along with parsed text; e.g. "30"
        // gives 30000, and empty text with default 5 gives 5000.
        return NumberUtils.toLong(editText.getText().toString(), defaultValue) * 1000L;
    }
    
    public static void setKBFromByteSize(EditText editText, int size)
    {
        // Integer division drops any remainder smaller than one KB.
        editText.setText(Integer.toString(size / SizeUtils.KB));
    }
    
    public static int getByteSizeFromKB(EditText editText, int defaultByteSize)
    {
        // The default is given in KB, not bytes; the product is an int and wraps if it exceeds the
        // int range.
        return NumberUtils.toInt(editText.getText().toString(), defaultByteSize) * SizeUtils.KB;
    }
}
