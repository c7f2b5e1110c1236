package com.calvoria.android.application.activity.handler;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards progress updates to an optional ProgressDialog through a Handler. Setters may be called
 * from any thread, but the dialog only changes on the handler's thread.
 */
public class ProgressStateHandler
{
	private static final int PROGRESS_RESET       = 0;
	private static final int PROGRESS_SET_MAX     = 1;
	private static final int PROGRESS_SET_PROGRESS= 2;
	private static final int PROGRESS_SET_MESSAGE = 3;
	
	private static final int DEFAULT_MAX = 100;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Atomic, so a worker polling isCanceled sees a cancel set from another thread.
	 */
	private final AtomicBoolean canceled = new AtomicBoolean();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * that thread must have a looper.
	 */
	private final Handler handler = new Handler() 
	{		
		@Override
		public void handleMessage(Message msg) 
		{
			/*
			 * The dialog can be null if no progress needs to be shown
			 */
			
			if (progressDialog == null) {
				return;
			}
			
			switch (msg.what)
			{
			case PROGRESS_RESET : 
				progressDialog.setProgress(0);
				progressDialog.setMax(DEFAULT_MAX);
				break;
			case PROGRESS_SET_MAX : 
				progressDialog.setMax(msg.arg1);
				break;
			case PROGRESS_SET_PROGRESS : 
				progressDialog.setProgress(msg.arg1);
				break;
			case PROGRESS_SET_MESSAGE : 
				// The cast expects a String, which setMessage always sends.
				progressDialog.setMessage((String) msg.obj);
				break;
			}
		}		
	};

	public ProgressStateHandler() {}
	
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) 
	{
		/*
		 * The progressDialog can be null if no progress needs to be shown
		 */
		
		/*
		 * Only copy max and progress if we already have a dialog
		 */
		if (this.progressDialog != null && progressDialog != null)
		{
			progressDialog.setMax(this.progressDialog.getMax());
			
			/*
			 * Progress is set after max so it is not limited by the new dialog's previous max
			 */
			progressDialog.setProgress(this.progressDialog.getProgress());
		}
		
		// Passing null detaches the dialog, and later messages are then dropped.
		this.progressDialog = progressDialog;
	}
	
	public boolean isCanceled() {
		return canceled.get();
	}

	public void setCanceled(boolean canceled) {
		this.canceled.set(canceled);
	}

	public void reset()
	{
		// The cancel flag clears at once, but the dialog reset happens later on the handler
		// thread.
		canceled.set(false);
		
		Message msg = handler.obtainMessage(PROGRESS_RESET);
		handler.sendMessage(msg);			
	}
	
	public void setMax(int max)
	{
		Message msg = handler.obtainMessage(PROGRESS_SET_MAX);
		msg.arg1 = max;
		handler.sendMessage(msg);			
	}
	
	public void setProgress(int progress)
	{
		Message msg = handler.obtainMessage(PROGRESS_SET_PROGRESS);
		msg.arg1 = progress;
		handler.sendMessage(msg);		
	}
	
	public void setMessage(String message)
	{
		Message msg = handler.obtainMessage(PROGRESS_SET_MESSAGE);
		msg.obj = message;
		handler.sendMessage(msg);		
	}
}
