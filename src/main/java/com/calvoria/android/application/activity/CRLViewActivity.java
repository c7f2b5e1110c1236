/*
 * Lists the CRLs from the injected store with a status icon per row, and lets the user import,
 * download, view or delete them. Items are loaded into a list inside a database transaction and
 * kept, together with toDelete, across configuration changes. When a row is drawn, the code looks
 * for a status cached on the entry. If there is none, it queues the entry and wakes a background
 * task. That task builds a CRL path for the entry, stores the resulting icon on it, and posts a
 * message so the list redraws on the UI thread. The task is created in onResume and stopped in
 * onPause.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.j256.ormlite.misc.TransactionManager;

import java.security.cert.CertPathBuilderException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import mitm.common.security.crl.CRLPathBuilder;
import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreEntry;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.BoundedQueue;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;
import mitm.common.util.CollectionUtils;
import mitm.common.util.State;
import mitm.common.util.StateImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRLViewActivity extends Hilt_CRLViewActivity {
    private static final Logger logger = LoggerFactory.getLogger(CRLViewActivity.class);

	/**
	 * Keys under which items and toDelete are stored in the retained State across a configuration
	 * change.
	 */
	private static final String ITEMS_STATE = "items";
	private static final String TO_DELETE_STATE = "toDelete";
	
	/**
	 * Request codes that let onActivityResult tell an import result from a download result.
	 */
	private static final int IMPORT_CRLS_REQUEST_CODE = 0;
	private static final int DOWNLOAD_REQUEST_CODE = 1;

	/**
	 * Message codes handled by handler. Background code sends these instead of touching views
	 * itself.
	 */
	private static final int UPDATE_LIST_MSG = 0;	
	private static final int SHOW_PROGRESS_MSG = 1;
	private static final int HIDE_PROGRESS_MSG = 2;

	/**
	 * These drawable ids double as the cached status. validateCRL stores one of them as the
	 * entry's tag, and getCachedCRLStatus returns it directly as the row icon.
	 */
	private static final int CRL_STATUS_VALID_ID = R.drawable.certificate_status_valid;
	private static final int CRL_STATUS_INVALID_ID = R.drawable.certificate_status_invalid;
	private static final int CRL_STATUS_UNKNOWN_ID = R.drawable.certificate_status_unknown;

	/*
	 * ID used for the dialog that asks for confirmation
	 * before deleting a CRL.
	 */
	private static final int DELETE_CRL_DIALOG = 0;

	/**
	 * Indexed by list position, which the adapter also uses as the item id. It is filled by
	 * loadItems or restored from the retained State.
	 */
	private List<? extends X509CRLStoreEntry> items;

	/**
	 * The entry chosen in the context menu. It is held in a field because the confirm dialog is
	 * built once and reused, so its button reads the target at click time.
	 */
	private X509CRLStoreEntry toDelete;
	
	/**
	 * Replaced on every onResume and stopped in onPause.
	 */
	private CRLStatusUpdateTask statusUpdateTask;

	private static final int MAX_VALIDATION_QUEUE_SIZE = 15; 
	
	/**
	 * Shared between the UI thread, which adds entries in getCachedCRLStatus, and the background
	 * task, which polls them; hence the synchronized wrapper.
	 */
	private final Queue<X509CRLStoreEntry> toValidate = CollectionUtils.synchronizedQueue(
			new BoundedQueue<>(MAX_VALIDATION_QUEUE_SIZE));
	
	@Inject
	X509CRLStoreExt crlStore;
	
	@Inject
	CRLPathBuilderFactory pathBuilderFactory;
	
	@Inject
	TransactionManager transactionManager;
	
	@Inject
	LayoutInflater inflater;
	
	public CRLViewActivity() {
		super();
	}

	/**
	 * Created when the activity is constructed on the UI thread, so its messages are handled there
	 * and background work can update views through it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_LIST_MSG) {
				refreshListview();
			}
			else if (msg.what == SHOW_PROGRESS_MSG) {
				setProgressBarIndeterminateVisibility(true);
			}
			else if (msg.what == HIDE_PROGRESS_MSG) {
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set. This one enables the
		// indeterminate progress indicator that showProgress toggles.
		super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.crl_view);

		super.onCreate(savedInstanceState); 

        registerForContextMenu(getListView());
        
        // After a configuration change, the previous instance's State is returned here, so items
        // and toDelete are reused and the store is not read again.
        State retained = (State) getLastCustomNonConfigurationInstance();
        
        if (retained != null) {
        	items = retained.get(ITEMS_STATE, List.class);
        	toDelete = retained.get(TO_DELETE_STATE, X509CRLStoreEntry.class);
        }
        
        // Also covers a retained State whose items value was null.
        if (items == null) {
        	loadItems();
        }
        
        // Set only after items is known to be non-null, since the adapter reads items.size()
        // directly.
        setListAdapter(new CRLStoreListAdapter());

		setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    {
				// The id is the row position, because getItemId returns the position.
				X509CRLStoreEntry entry = getX509CRLStoreEntryFromId(id);
				
				if (entry == null) {
					return;
				}

				if (entry != null) {
					viewCRLDetails(entry);
				}
		    }
		});
        
        getListView().setEmptyView(this.findViewById(R.id.crlViewEmptyListView));
		
	}

	@Override
	public State onRetainCustomNonConfigurationInstance() 
	{
        // The returned State is what getLastCustomNonConfigurationInstance hands to the next
        // instance's onCreate.
        State state = new StateImpl();

        state.set(ITEMS_STATE, items);
        state.set(TO_DELETE_STATE, toDelete);
        
        return state;
	}
	
	private void loadItems()
	{
		try {
			// The store is read inside a transaction from the injected TransactionManager.
			// Iterator errors are logged inside the callable, and SQLException from the
			// transaction is logged outside.
			transactionManager.callInTransaction(new Callable<Void>() 
			{
				@Override
				public Void call() throws Exception 
				{
					try {
						// Copies the whole iterator into a list and wraps it with
						// Collections.synchronizedList.
						items = Collections.synchronizedList(CloseableIteratorUtils.toList(crlStore.getCRLStoreIterator(null, null, null)));
					}
					catch (CloseableIteratorException e) {
						logger.error("Error reading CRLs", e);
					}	
					
					return null;
				}				
			});			
		}
		catch (SQLException e) {
			logger.error("Error loading items", e);			
		}
		
		// If the first load fails, items falls back to an unmodifiable empty list. A failed reload
		// keeps the previous list instead.
		if (items == null) {
			items = Collections.emptyList();
		}
	}
	
	private String getContextMenuHeaderTitle(X509CRLStoreEntry entry) {
		return entry.getIssuerFriendly();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.crl_view_menu, menu);

		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();

		// Import and download each open another activity for a result. Any reload happens later,
		// in onActivityResult.
		if (itemId == R.id.crl_view_menu_import) {
			importCRLs();
			return true;
		}
		else if (itemId == R.id.crl_view_menu_download) {
			downloadCRLs();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private X509CRLStoreEntry getX509CRLStoreEntryFromId(long id)
	{
		// Rejects ids outside the list, for example id 3 with three items, so callers get null
		// instead of an IndexOutOfBoundsException.
		if (id < 0 || id >= items.size()) {
			logger.warn("id is  out of bounds");			
			return null;
		}
		
		X509CRLStoreEntry entry = items.get(((int)id));
		
		if (entry == null) {
			logger.warn("entry is null");
			return null;
		}

		return entry;
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.crl_view_context_menu, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Context menu ids come from the adapter, so they are positions too.
		X509CRLStoreEntry entry = getX509CRLStoreEntryFromId(info.id);
		
		if (entry == null) {
			return;
		}
		
		menu.setHeaderTitle(getContextMenuHeaderTitle(entry));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		X509CRLStoreEntry entry = getX509CRLStoreEntryFromId(info.id);
		
		if (entry == null) {
			return false;
		}
		
        int itemId = item.getItemId();

        // Delete only records the entry and asks for confirmation. The store is changed later, in
        // deleteCRL.
        if (itemId == R.id.crl_view_menu_delete) {
			confirmDeleteCRL(entry);
			return true;
		}
        else if (itemId == R.id.crl_view_menu_details) {
			viewCRLDetails(entry);
			return true;
		}

		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes other than these two are ignored after the superclass call.
		switch(requestCode) 
		{
		case IMPORT_CRLS_REQUEST_CODE:
			onImportCRLsFinished(resultCode);
			break;
		case DOWNLOAD_REQUEST_CODE:
			handleDownloadResult(intent);
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A fresh task is created on each resume. The previous one was told to stop in onPause and
		// leaves its loop.
		statusUpdateTask = new CRLStatusUpdateTask();

		statusUpdateTask.execute();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		statusUpdateTask.stop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch (id) {
		// The framework builds this dialog once per id and reuses it on later showDialog calls.
		// That is why the positive button reads toDelete instead of a captured entry.
		case DELETE_CRL_DIALOG:
			dialog = createConfirmDeleteDialog();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}
	
	private void viewCRLDetails(X509CRLStoreEntry entry)
	{
		if (entry != null) {
			/*
			 * Start the details activity
			 */
	        Intent i = new Intent(this, CRLDetailsActivity.class);
	         
	        // The details activity receives only the thumbprint, under the "thumbprint" key.
	        i.putExtra("thumbprint", entry.getThumbprint());
	         
	        startActivity(i);
		}
	}

	private Dialog createConfirmDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(R.string.crl_view_confirm_delete_title);
		builder.setMessage(R.string.crl_view_confirm_delete)
				.setPositiveButton(R.string.crl_view_confirm_delete_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								deleteCRL();
							}
						})
				.setNegativeButton(R.string.crl_view_confirm_delete_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel
							}
						});

		AlertDialog alert = builder.create();

		return alert;
	}	
	
	private void refreshListview() {
		// Makes the list call getView again for visible rows, which picks up statuses cached by
		// validateCRL.
		getListAdapter().notifyDataSetChanged();
	}
	
	private void importCRLs()
	{
		startActivityForResult(new Intent(this, ImportCRLsActivity.class), IMPORT_CRLS_REQUEST_CODE);
	}
	
	private void onImportCRLsFinished(int resultCode)
	{
        // Any other result, such as a cancelled import, leaves the list as it is.
        if (resultCode == RESULT_OK) {
    		loadItems();
    		refreshListview();        
        }
	}
	
	private void downloadCRLs()
	{
		startActivityForResult(
				new Intent(CRLViewActivity.this, DownloadCRLsActivity.class), DOWNLOAD_REQUEST_CODE);
	}
	
	private void handleDownloadResult(Intent data) {

		// With no result data there is nothing to report, so no message box is shown.
		if (data == null) {
			return;
		}
		
		// A missing extra counts as 0. The result box is still shown, but the list is reloaded
		// only when at least one CRL was downloaded.
		int downloadCount = data.getIntExtra("downloadCount", 0);
		
		SimpleMessageBoxActivity.showInfoMessageBox(this, R.string.download_crls_result_title, 
				getString(R.string.download_crls_result, downloadCount));

		if (downloadCount > 0) {
			loadItems();
			refreshListview();
		}
	}

	private void deleteCRL()
	{
		if (toDelete == null) {
			return;
		}
		
		try {
			// The store is changed first. If it throws, the list keeps the entry and a toast
			// reports the failure.
			crlStore.remove(toDelete);
			
			items.remove(toDelete);

			refreshListview();
		} 
		catch (CRLStoreException e) {
			Toast toast = Toast.makeText(this, R.string.crl_view_delete_error,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void confirmDeleteCRL(X509CRLStoreEntry entry) {
		toDelete = entry;
		
		showDialog(DELETE_CRL_DIALOG);
	}

    private class CRLStoreListAdapter extends BaseAdapter 
    {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, which getX509CRLStoreEntryFromId relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	// Reuses a recycled row view when one is given, otherwise inflates a new row.
        	if (convertView == null) { 
				convertView = inflater.inflate(R.layout.crl_view_row, parent, false);
			} 

            X509CRLStoreEntry item = (X509CRLStoreEntry)getItem(position);

            ((ImageView)convertView.findViewById(R.id.crlViewStatusIcon)).setImageResource(getCachedCRLStatus(item));

            TextView name = (TextView)convertView.findViewById(R.id.crlViewIssuer);
            name.setText(item.getIssuerFriendly());

        	return convertView;        	
        }
    }
    
    /*
     * Returns the status icon resource. If the status is not found in the cache the CRL
     * is added to a queue which is used for validating the queued CRL objects 
     */
    private int getCachedCRLStatus(X509CRLStoreEntry entry)
    {
    	// The tag holds the drawable id set by validateCRL, or null if the entry has not been
    	// validated yet.
    	Integer cached = (Integer) entry.getTag();
    	
    	// Check if we have the status in the cache
    	if (cached == null) {
    		// getView runs again for the same row on every redraw. The contains check keeps a
    		// waiting entry from being queued twice.
    		if (!toValidate.contains(entry)) {
    			toValidate.add(entry);
    			
    			statusUpdateTask.kick();
    		}
    		
    		// The unknown icon is shown until validation finishes and the list redraws.
    		cached = CRL_STATUS_UNKNOWN_ID;
    	}
    	
    	return cached;
    }

    private void validateCRL(X509CRLStoreEntry entry)
    {
    	// Starts as invalid, so any failure in path building or elsewhere leaves the invalid icon.
    	// Only a successful buildPath switches it to valid.
    	int icon = CRL_STATUS_INVALID_ID;
    	
   		try {
    		CRLPathBuilder builder = pathBuilderFactory.createCRLPathBuilder();
    		
    		try {
				builder.buildPath(entry.getCRL());
				
				icon = CRL_STATUS_VALID_ID;
    		}
    		catch (CertPathBuilderException e) {
    			logger.debug("Error building CRL path", e);
    		}
    	}
    	catch (Exception e) {
    		logger.debug("Error validating CRL", e);
    	}

    	// Runs on the background task. The UI is updated only through the handler message that
    	// follows.
    	entry.setTag(icon);
	
		Message.obtain(handler, UPDATE_LIST_MSG).sendToTarget();
    }
    
    private void showProgress(boolean show)
    {
		// Posted through the handler because this is called from the background task.
		Message.obtain(handler, show ? SHOW_PROGRESS_MSG : HIDE_PROGRESS_MSG).sendToTarget();
    }
    
    private class CRLStatusUpdateTask extends SafeAsyncTask<Void> 
	{
    	/**
    	 * The loop checks stop after each wake-up. wait is the monitor shared by the loop and
    	 * kick.
    	 */
    	private AtomicBoolean stop = new AtomicBoolean();
    	private Object wait = new Object();
    	
		@Override
		public Void call() throws Exception 
		{			
			while(true) {
				// poll returns null when the queue is empty.
				final X509CRLStoreEntry entry = toValidate.poll();
				
				if (entry == null) {
					showProgress(false);
					
					// The emptiness and stop checks run while holding the monitor that kick also
					// takes. So a notify cannot land between the check and wait(), and an entry
					// added just before the check skips the wait.
					synchronized (wait) {
						if (toValidate.isEmpty() && !stop.get()) {
							wait.wait();
						}
					}
				}
				
				// Checked before processing, so an entry polled just as the task stops is dropped.
				// Its tag stays null, so the next redraw queues it again.
				if (stop.get()) {
					break;
				}
				
				if (entry != null) {
					showProgress(true);
					
					// Validation runs inside a transaction from the same TransactionManager that
					// loadItems uses.
					transactionManager.callInTransaction(new Callable<Void>() 
					{
						@Override
						public Void call() throws Exception 
						{
							validateCRL(entry);
							
							return null;
						}				
					});					
				}
			} 
			
			return null;
		}
		
		@Override
		protected void onException(Exception e) {
			// An exception escaping call ends the loop for good. This override only logs it.
			logger.error("Error getting CRL status", e);
		}

		@Override
		protected void onFinally() {
			// Hides the progress indicator through the handler so it is not left showing.
			showProgress(false);
		}
		
		public void kick() 
		{
			// notify wakes the loop if it is waiting. If the loop is busy, its next pass finds the
			// queued entry before it waits again.
			synchronized (wait) {
				wait.notify();
			}
		}
		
		public void stop() 
		{
			// The flag is set before waking the loop, so the woken loop sees it and exits.
			stop.set(true);
			
			kick();
		}
	}
}
