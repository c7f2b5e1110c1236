package com.calvoria.android.common.security.smime;

import mitm.common.security.smime.handler.SMIMELayerInspector;
import mitm.common.util.Check;

/**
 * Extra info for the current S/MIME layer. 
 */
public class SMIMELayerExtraInfo 
{
	/* 
	 * A SMIMELayerInspector with info about the current layer.
	 */
	private final SMIMELayerInspector layerInspector;
	
	/**
	 * Holds the inspector for the current layer. A null inspector is rejected by Check.notNull.
	 */
	public SMIMELayerExtraInfo(SMIMELayerInspector layerInspector)
	{
		Check.notNull(layerInspector, "layerInspector");
		
		this.layerInspector = layerInspector;
	}
	
	public SMIMELayerInspector getLayerInspector() {
		return layerInspector;
	}
}
