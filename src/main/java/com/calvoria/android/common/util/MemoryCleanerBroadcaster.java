/*
 * Listens for the screen turning off or on and, on each such event, sends an app broadcast with
 * MEMORY_CLEANER_BROADCAST_ACTION so that receivers of that action can react. The receiver is
 * registered in the constructor on the application context, and this class never unregisters it.
 */
package com.calvoria.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryCleanerBroadcaster 
{
	public final static String MEMORY_CLEANER_BROADCAST_ACTION = 
			"com.calvoria.android.common.util.MemoryCleanerBroadcaster";
	
	private final static Logger logger = LoggerFactory.getLogger(MemoryCleanerBroadcaster.class);
	
	private final Context applicationContext;
	
	public MemoryCleanerBroadcaster(Context context) 
	{
		// The application context is kept rather than the caller's, so a receiver created from an
		// activity does not hold on to that activity.
		this.applicationContext = context.getApplicationContext();
		
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastMemoryCleanerMessage();
			}
		};
		
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
		
    	logger.info("*** Registering MemoryCleanerBroadcaster ***");

        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver, while the system's
        // screen on and off broadcasts still arrive.
        applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	private void broadcastMemoryCleanerMessage()
	{
		Intent intent = new Intent();
		
		intent.setAction(MemoryCleanerBroadcaster.MEMORY_CLEANER_BROADCAST_ACTION);

		logger.info("Broadcasting Memory Cleaner message");
		
		// The intent names no component or package, so it is an implicit broadcast that reaches
		// any receiver registered for the action.
		applicationContext.sendBroadcast(intent);
	}
}
