package com.calvoria.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.handler.ProgressStateHandler;
import com.calvoria.android.application.robo.SafeAsyncTask;

import java.net.URI;

import javax.inject.Inject;

import mitm.common.security.crl.CRLStoreUpdater;
import mitm.common.security.crl.CRLStoreUpdaterEvent;
import mitm.common.security.crlstore.CRLStoreException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadCRLsActivity extends Hilt_DownloadCRLsActivity
{
	private static final Logger logger = LoggerFactory.getLogger(DownloadCRLsActivity.class);

	/*
	 * The return value specifies how many CRLs were downloaded
	 */
	public static final String DOWNLOAD_COUNT_RESULT = "downloadCount";
	
	private static final int PROGRESS_DIALOG = 0;
	private static final int DOWNLOAD_ERROR_DIALOG = 1;
	
	/**
	 * Upper bound on the progress text. abbreviate cuts longer text to 125 characters plus "...",
	 * so a 200-character message becomes exactly 128.
	 */
	private static final int MAX_URI_LENGTH = 128;
	
	/*
	 * ProgressDialog
	 */
	private ProgressStateHandler progresshandler;
	
	private DownloadTask downloadTask;
	
    @Inject
    CRLStoreUpdater crlStoreUpdater;
    
    /**
     * Callback handed to the CRL updater. Every method returns the cancel flag, so after the user
     * cancels, the update stops at the next event rather than in the middle of a download.
     */
    private class CRLStoreUpdaterEventImpl implements CRLStoreUpdaterEvent
    {
    	private final MutableInt downloaded;
    	
    	CRLStoreUpdaterEventImpl(MutableInt downloaded)
    	{
    		this.downloaded = downloaded;
    	}
    	
		@Override
		public boolean beforeAddURI(URI uri) 
		{
			/*
			 * return true if downloading has canceled (if true we want to stop).
			 */
			return handleURI(R.string.download_crls_progress_beforeadd_uri, uri);
		}

		/**
		 * Only checks for cancellation. The progress message stays as beforeAddURI set it.
		 */
		@Override
		public boolean addURI(URI uri) 
		{
			/*
			 * return true if downloading has canceled (if true we want to stop).
			 */
			return progresshandler.isCanceled();
		}

		@Override
		public boolean downloadingCRL(URI uri) 
		{
			/*
			 * return true if downloading has canceled (if true we want to stop).
			 */
			return handleURI(R.string.download_crls_progress_downloading_uri, uri);
		}

		@Override
		public boolean downloadedCRL(URI uri) 
		{
			// The count is raised before the cancel check, so a CRL that finished downloading is
			// counted even if the user cancelled at that moment.
			downloaded.increment();
			
			/*
			 * return true if downloading has canceled (if true we want to stop).
			 */
			return handleURI(R.string.download_crls_progress_downloaded_uri, uri);
		}
    }
    
    private class DownloadTask extends SafeAsyncTask<Integer>
    {
    	// The instance shown now; an instance recreated after a configuration change takes the task over.
    	private DownloadCRLsActivity activity = DownloadCRLsActivity.this;
    	
		@Override
		public Integer call() throws Exception 
		{
			return downloadCRLs();
		}
		
        @Override
        protected void onPreExecute() 
        {
        	showDialog(PROGRESS_DIALOG);
        }
        
        @Override
        protected void onSuccess(Integer downloadCount) 
        {
			// The count returned from call() goes back to the caller as DOWNLOAD_COUNT_RESULT.
			activity.finishDownload(downloadCount);
        }
                
        @Override
        protected void onException(Exception e) 
        {
        	// The activity is not finished on error. It stays open behind the error dialog and
        	// sets no result.
        	logger.error("CRL download error", e);
        	
        	activity.showDialog(DOWNLOAD_ERROR_DIALOG);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        // The handler must exist before the task starts, because onPreExecute shows the progress
        // dialog, which registers itself with this handler.
        downloadTask = (DownloadTask) getLastCustomNonConfigurationInstance();
        
        if (downloadTask == null)
        {
        	progresshandler = new ProgressStateHandler();
        	downloadTask = new DownloadTask();
        	downloadTask.execute();
        }
        else
        {
        	progresshandler = downloadTask.activity.progresshandler;
        	downloadTask.activity = this;
        }
    }

	/*
	 * Returns the running task, and with it the ProgressStateHandler, so it survives orientation changes
	 */
    @Override
	public Object onRetainCustomNonConfigurationInstance() 
    {
    	return downloadTask;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    switch (id) 
	    {
	    case PROGRESS_DIALOG: 
	        return createProgressDialog();
	    case DOWNLOAD_ERROR_DIALOG:
	    	return createAlert(R.string.download_crls_error);
	    default:
	        return null;
	    }
	}
	
	private Dialog createProgressDialog()
	{
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getText(R.string.download_crls_progress));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface di) {
            	// Only raises a flag. The running update sees it at its next callback.
            	progresshandler.setCanceled(true);
            }
        });		
        
        /*
         * The ProgressStateHandler will update the progress message as long as the task runs
         */
        progresshandler.setProgressDialog(dialog);
	
        return dialog;
	}
	
	private Dialog createAlert(int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(messageId));
		
        return builder.create();
	}
	
	private boolean handleURI(int messageId, URI uri)
	{
    	/*
    	 * Update the progress dialog
    	 */
    	progresshandler.setMessage(StringUtils.abbreviate(getString(
				messageId, uri), MAX_URI_LENGTH));
    	
    	/* 
    	 * return true if downloading has canceled (if true we want to stop the
    	 * task).
    	 */
    	return progresshandler.isCanceled();
	}
	
	private Integer downloadCRLs()
	throws CRLStoreException
	{
		// A mutable holder lets the callback object increment the count that this method returns.
		MutableInt downloaded = new MutableInt();
		
		crlStoreUpdater.update(new CRLStoreUpdaterEventImpl(downloaded));
		
		return downloaded.toInteger();
	}
	
	private void finishDownload(Integer downloaded)
	{
		// Keeps the extra an int, 0 when no count came back.
		if (downloaded == null) {
			downloaded = 0;
		}
		
		/*
		 * Prepare results
		 */
		Intent output = new Intent();
        output.putExtra(DOWNLOAD_COUNT_RESULT, downloaded.intValue());
        
        setResult(Activity.RESULT_OK, output);

		finish();    
	}
}
