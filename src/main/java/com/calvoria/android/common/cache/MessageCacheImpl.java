/*
 * Creates cached messages, each with its own directory from the CacheDirManager and an ID from the
 * generator, and tracks them only through weak references keyed by message ID. Once the garbage
 * collector has reclaimed a message, cleanup deletes its directory and drops its entry. Cleanup
 * runs on every lookup and whenever the app-local memory-cleaner broadcast arrives. All public
 * methods are synchronized, so the broadcast handler and callers never touch the map at the same
 * time.
 */
package com.calvoria.android.common.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mitm.common.util.IDGenerator;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCacheImpl implements MessageCache 
{
	private static final Logger logger = LoggerFactory.getLogger(MessageCacheImpl.class);
	
	/**
	 * Because values are held only weakly, this map never keeps a message alive; a caller must
	 * hold its own reference for the message to survive.
	 */
	private final Map<String, WeakCachedMessage> cachedMessages = new HashMap<>();
	
	/*
	 * Class that keeps a weak reference to the CachedMessage and the dir 
	 * where the message is stored.
	 */
	private class WeakCachedMessage
	{
		private File messageDir;
		private WeakReference<CachedMessage> cachedMessageRef;
		
		WeakCachedMessage(File messageDir, CachedMessage cachedMessage)
		{
			this.messageDir = messageDir;
			this.cachedMessageRef = new WeakReference<>(cachedMessage);
		}
	}
	
	private final CacheDirManager cacheDirManager;
	
	private final IDGenerator idGenerator;
	
	public MessageCacheImpl(Context context, CacheDirManager cacheDirManager, IDGenerator idGenerator)
	{
		this.cacheDirManager = cacheDirManager;
		this.idGenerator = idGenerator;
		
		// Clean up the cache when a memory cleanup broadcast is received
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				cleanup();
			}
		};
		
		IntentFilter intentFilter = new IntentFilter("com.calvoria.android.common.util.MemoryCleanerBroadcaster");
		
		// The receiver is registered on the application context rather than on the context passed
		// in, and RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter, 
				Context.RECEIVER_NOT_EXPORTED);		
	}
	
	@Override
	public synchronized CachedMessage createCachedMessage() 
	{
		File messageDir = cacheDirManager.createUniqueDir();
		
		CachedMessage cachedMessage = new CachedMessageImpl(messageDir, idGenerator.createID());
		
		cachedMessages.put(cachedMessage.getId(), new WeakCachedMessage(messageDir, cachedMessage));
		
		return cachedMessage;
	}
	
	@Override
	public synchronized void cleanup()
	{
		// Keys are collected and removed after the loop because removing from the HashMap while
		// iterating its entrySet with for-each would throw ConcurrentModificationException.
		List<String> deleteList = new LinkedList<>();
		
		for (Map.Entry<String, WeakCachedMessage> entry : cachedMessages.entrySet())
		{
			WeakCachedMessage weakCachedMessage = entry.getValue();
			
			CachedMessage cachedMessage = weakCachedMessage.cachedMessageRef.get();
			
			if (cachedMessage == null)
			{
				logger.debug("Cleaning " + weakCachedMessage.messageDir);
				
				// No longer have a reference to the CachedMessage so we can remove the dir and the
				// underlying files.
				FileUtils.deleteQuietly(weakCachedMessage.messageDir);
				
				deleteList.add(entry.getKey());
			}
		}
		
		for (String key : deleteList) {
			cachedMessages.remove(key);
		}
		
		logger.debug(cachedMessages.size() + " items in cache.");
	}
	
	@Override
	public synchronized CachedMessage getCachedMessage(String id)
	{
		// First handle possible stale entries
		cleanup();
		
		WeakCachedMessage weakCachedMessage = cachedMessages.get(id);
		
		// Even after cleanup, the message can be reclaimed before this line runs, so the method
		// may return null for an id it still holds.
		return weakCachedMessage != null ? weakCachedMessage.cachedMessageRef.get() : null;
	}
}
