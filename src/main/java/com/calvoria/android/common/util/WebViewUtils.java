/*
 * WebView helpers. One toggles WebSettings.setBlockNetworkLoads through a Method looked up once
 * when the class loads. The other starts text selection by sending a shift key-down event to the
 * view.
 */
package com.calvoria.android.common.util;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

import mitm.common.util.ReflectionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewUtils 
{
	private final static Logger logger = LoggerFactory.getLogger(WebViewUtils.class);
	
	/**
	 * When this is null, setBlockNetworkLoads only logs a warning and changes nothing.
	 */
	private final static Method blockNetworkLoadsMethod = ReflectionUtils.getMethodQuietly(
			WebSettings.class, "setBlockNetworkLoads", boolean.class);
	
	/* 
	 * Calls WebSettings.setBlockNetworkLoads through reflection if the method is available.
	 */
	public static void setBlockNetworkLoads(WebSettings settings, boolean enable)
	{
		if (blockNetworkLoadsMethod != null)
		{
			try {
				// Invocation failures are logged, not thrown, so callers cannot tell whether
				// network loads were actually blocked.
				blockNetworkLoadsMethod.invoke(settings, enable);
			}
			catch (Exception e) {
				logger.error("Error setting blockNetworkLoadsMethod.", e);
			}
		}
		else {
			logger.warn("blockNetworkLoadsMethod is null.");
		}
	}
	
	/*
	 *Dispatches a shift key press to the WebView to start text selection.
	 */
	public static void selectAndCopyText(WebView webView) 
	{
        // The down time and event time are 0, with no repeat or meta state, and only a key-down is
        // sent, with no matching key-up.
        KeyEvent shiftPress = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
        shiftPress.dispatch(webView);
	}	
}
