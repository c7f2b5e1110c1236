package com.calvoria.android.common.util;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.mutable.MutableObject;

public class UIUtils 
{
	/**
	 * Runs the callable on the handler's thread, blocks until it finishes, then rethrows its
	 * exception or returns its value. Calling this on the handler's own thread blocks forever.
	 */
	public static <T> T postAndWait(Handler handler, final Callable<T> callable) throws Exception
	{
		final CountDownLatch latch = new CountDownLatch(1);
		
		final Exception [] exceptions = new Exception[1];
		
		final MutableObject value = new MutableObject();

		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					value.setValue(callable.call());
				} catch (Exception e) {
					exceptions[0] = e;
				}
				finally {
					/*
					 *The calling thread will be waiting for the countdown
					 */
					latch.countDown();
				}
			}
		});
		
		latch.await();

		// Check for exception and throw it if it was set
		if (exceptions[0] != null) {
			throw exceptions[0];
		}
		
		return (T) value.getValue();
	}
}
