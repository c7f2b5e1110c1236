/*
 * Lists the X.509 certificate entries of one of three injected stores (root, certificate or temp,
 * picked by an intent extra) and lets the user view, delete, move, import and, in signing-key
 * selection mode, pick one to return to the caller. Entries load inside a database transaction,
 * optionally narrowed by the text in the search panel, and the list adapter reads the shared items
 * list. Each row's status icon is computed lazily: the adapter queues entries without a cached
 * status, a background task validates them one by one, stores the result in the entry's tag and
 * posts a message to the UI handler to redraw. The status task must be started in onResume and
 * stopped in onPause. Retained state carries the items, the pending delete and the progress
 * handlers across configuration changes.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.handler.ProgressStateHandler;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.SyncMode;
import mitm.common.security.certificate.FilterX509CertSelector;
import mitm.common.security.certificate.X500PrincipalInspector;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certificate.validator.IsValidForSMIMESigning;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidator;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.BoundedQueue;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;
import mitm.common.util.CollectionUtils;
import mitm.common.util.State;
import mitm.common.util.StateImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateViewActivity extends Hilt_CertificateViewActivity 
{
    private final static Logger logger = LoggerFactory.getLogger(CertificateViewActivity.class);
    
    /*
     * Show progressbar message
     */
    private static final int SHOW_PROGRESS_MSG = 1;
   
    /*
     * Hide progressbar message
     */
    private static final int HIDE_PROGRESS_MSG = 2;
    
    /*
     * Update the list
     */
    private static final int UPDATE_LIST_MSG = 0;
    
    /**
     * Keys under which onRetainCustomNonConfigurationInstance stores the progress handlers and
     * onCreate reads them back, so a rebuilt activity keeps the same handler objects.
     */
    private static final String SMARTCARD_SYNC_PROGRESS_HANDLER_STATE = "smartcardSyncProgressHandler";
    private static final String IMPORT_SYSTEM_ROOTS_PROGRESS_HANDLER_STATE = "importSystemRootsProgressHandler";

    /**
     * Filter views are looked up in onCreate; isFilterActive treats the filter as active exactly
     * when searchPart is visible, whatever filterEdit holds.
     */
    protected EditText filterEdit;
    protected Button applyFilterButton;
    protected ViewGroup searchPart;
    
    @Inject
    protected @Named("temp") X509CertStoreExt tempStore;

    @Inject
    protected @Named("roots") X509CertStoreExt rootStore;
    
    @Inject
    CertificateWorkflow rootWorkflow;    

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog.
     */
    private static final int DELETE_CERTIFICATE_DIALOG = 0;
    private static final int SYNC_SMARTCARD_PROGRESS_DIALOG = 1;
    private static final int IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG = 2;
    private static final int CONFIRM_IMPORT_SYSTEM_ROOTS_DIALOG = 3;
    
    /*
     * Input parameter to indicate which store should be used. Value must be
     * one of the CertificateStore enum.
     */
    public static final String STORE_EXTRA = "store";    
    
    /*
     * Input parameter to indicate the mode. Must be one of the mode enum
     */
    public static final String MODE_EXTRA = "mode";
    
    /*
     * The thumbprint of the certificate which should be selected when used 
     * in SINGLE_SELECT mode.
     */
    public static final String SELECTED_THUMBPRINT_EXTRA = "selectedThumbprint";
    
    /*
     * The thumbprint of a certificate
     */
    public static final String THUMBPRINT_EXTRA = "thumbprint";
    
    /*
     * The title of the View (to override default)
     */
    public static final String TITLE_EXTRA = "title";

    /**
     * Request codes for startActivityForResult; onActivityResult routes each one to a matching
     * on...Finished method and ignores any other code.
     */
    private static final int ADD_CTL_ENTRY_REQUEST_CODE = 0;
    private static final int IMPORT_CERTIFICATES_REQUEST_CODE = 1;
    private static final int IMPORT_KEYS_REQUEST_CODE = 2;
    private static final int CREATE_NEW_KEY_REQUEST_CODE = 3;
    
    /**
     * VIEW_ALL loads entries with or without a key alias and opens details on click;
     * SINGLE_SELECT_SIGNING_KEY loads only entries with a key alias, returns the clicked entry to
     * the caller and adds an S/MIME signing check to validation.
     */
    public enum Mode
    {
        VIEW_ALL,
        SINGLE_SELECT_SIGNING_KEY
    }
    
    /**
     * Defaults used when the intent carries no STORE_EXTRA or MODE_EXTRA.
     */
    private CertificateStore activeStore = CertificateStore.CERTIFICATE;
    private Mode mode = Mode.VIEW_ALL;
    /**
     * Shared list behind the adapter, filled by loadItems or restored from retained state; the
     * worker thread only touches the entries' tags, not the list itself.
     */
    private List<? extends X509CertStoreEntry> items;
    private String selectedThumbprint;
    private String title;
    
    /**
     * Entry waiting for delete confirmation; the confirm dialog's positive button reads this field
     * at click time, so it must be set before the dialog is shown.
     */
    private X509CertStoreEntry toDelete;
    
    private ProgressStateHandler smartcardSyncProgresshandler;
    private ProgressStateHandler importSystemRootsProgresshandler;
    
    /**
     * Drawable ids cached as an Integer in each entry's tag once validated; a null tag means the
     * status is not yet known and the row shows the unknown icon.
     */
    private static final int CERTIFICATE_STATUS_VALID_ID = R.drawable.certificate_status_valid;
    private static final int CERTIFICATE_STATUS_UNKNOWN_ID = R.drawable.certificate_status_unknown;
    private static final int CERTIFICATE_STATUS_INVALID_ID = R.drawable.certificate_status_invalid;
    private static final int CERTIFICATE_STATUS_BLACKLISTED_ID = R.drawable.certificate_status_blacklisted;
    private static final int CERTIFICATE_STATUS_WHITELISTED_ID = R.drawable.certificate_status_whitelisted;
    private static final int CERTIFICATE_STATUS_REVOKED_ID = R.drawable.certificate_status_revoked;

    /**
     * Max length of validation queue
     **/
    private static final int MAX_VALIDATION_QUEUE_SIZE = 15;
    
    /**
     * Work queue shared by the UI thread, which adds entries in getCachedCertificateStatus, and
     * the status task, which polls them; the wrapper synchronizes access from both threads.
     */
    private final Queue<X509CertStoreEntry> toValidate = CollectionUtils.synchronizedQueue(
    		new BoundedQueue<>(MAX_VALIDATION_QUEUE_SIZE));
    
    /**
     * Replaced on every onResume and stopped on every onPause, so at most one status task from
     * this method is running at a time.
     */
    private CertificateStatusUpdateTask certificateStatusUpdateTask;
    
    private static final String TO_DELETE_STATE = "toDelete";
    private static final String ITEMS_STATE = "items";
    
    @Inject
    LayoutInflater inflater;
    
    @Inject
    KeyAndCertStore certificateStore;
    
    @Inject
    PKITrustCheckCertificateValidatorFactory certificateValidatorFactory;
    
    @Inject
    TransactionManager transactionManager;

    @Inject
    KeyAndCertificateWorkflow keyAndCertificateWorkflow;
    
    /**
     * Maps activeStore to the matching injected store; certificateStore serves the CERTIFICATE
     * case as an X509CertStoreExt. An IllegalArgumentException is thrown if the chosen store is
     * null or the enum value has no case here.
     */
    private X509CertStoreExt getActiveCertStore() {
    	X509CertStoreExt result = null;
    	
    	switch (activeStore) {
			case ROOT: result = rootStore;
			           break;
			case CERTIFICATE: result = certificateStore;
			                  break;
			case TEMP: result = tempStore;
			           break ;
			default: result = null;
    	}
    	
    	if (result == null) {
    		throw new IllegalArgumentException("Unknown activeStore: " + activeStore);
    	}
    	
    	return result;
    }
    
    /**
     * Single consumer of toValidate: it validates queued entries one at a time and sleeps on the
     * wait monitor while the queue is empty, until kick or stop wakes it.
     */
    private class CertificateStatusUpdateTask extends SafeAsyncTask<Void>
    {
        /**
         * stop is read by the worker and set from the UI thread, hence atomic; wait is the monitor
         * shared by the worker loop, kick and stop.
         */
        private final AtomicBoolean stop = new AtomicBoolean();
        private final Object wait = new Object();
        
        @Override
        public Void call() throws Exception 
        {
            for (;;)
            {
                // Reaching the end of the queue hides the toolbar progress indicator before
                // sleeping.
                final X509CertStoreEntry entry = toValidate.poll();
                
                if (entry == null) {
                    showProgress(false);
                    
                    synchronized(wait) {
                    	// The empty and stop checks are repeated under the lock because an entry
                    	// may be added and kick called between poll and this block; since kick
                    	// also takes the lock, a notify can't slip in between the check and wait,
                    	// so no wake-up is lost.
                    	if (toValidate.isEmpty() && !stop.get()) {
                    		wait.wait();
                    	}
                    }
                }
                
                // Checked after waking so that a stop requested while sleeping, or while the last
                // entry was being validated, ends the loop.
                if (stop.get()) {
                    break;
                }

                if (entry != null)
                {
                    showProgress(true);

                    // Each entry is validated in its own transaction; an exception here leaves the
                    // loop and ends the task until the next onResume starts a new one.
                    transactionManager.callInTransaction(new Callable<Void>() 
                    {
                    	@Override
                        public Void call() throws Exception 
                        {
                            validateCertificate(entry);
                            
                            return null;
                        }                    	
                    });
                }
            }
         
            return null;
        }

        @Override
        protected void onException(Exception e)
        {
            logger.error("Error getting certificate status", e);
        }

        /**
         * Hides the progress indicator however the loop ended, so it is not left spinning after a
         * stop or an error.
         */
        @Override
		protected void onFinally()
        {
            showProgress(false);
        }
        
        /**
         * Wakes the worker if it is waiting; if it is busy, the notify is lost but harmless, since
         * the worker polls again before it next waits.
         */
        public void kick()
        {
            synchronized (wait) {
            	wait.notify();
            }
        }
        
        /**
         * The flag is set before notifying so the woken worker sees it at the stop check and exits
         * instead of polling again.
         */
        public void stop()
        {
            stop.set(true);
            kick();
        }
    }
    
    /**
     * Adapter over items; each item id equals its position, which getX509CertStoreEntryFromId
     * turns back into an entry for context menu actions.
     */
    private class CertStoreListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() 
        {
            return items.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) 
        {
            // Recycled rows are reused; every field below is set or hidden on each call so no
            // values from the previous entry stay visible.
            if (view == null) {
                view = inflater.inflate(R.layout.certificate_view_row, parent, false);
            }
            
            X509CertStoreEntry entry = (X509CertStoreEntry) getItem(position);

            TextView emailView = (TextView) view.findViewById(R.id.certificateViewEmail);
            
            // Emails are joined with " ," (for example a@x and b@y give "a@x ,b@y"); with no
            // emails the no_email string is shown.
            emailView.setText(StringUtils.defaultIfEmpty(StringUtils.join(entry.getEmail(), " ,"), getString(R.string.no_email)));
            
            ImageView statusIcon = (ImageView) view.findViewById(R.id.certificateViewStatusIcon); 
            // May enqueue the entry for validation as a side effect and show the unknown icon
            // until the worker fills in the tag.
            statusIcon.setImageResource(getCachedCertificateStatus(entry));
            
            View keyIcon = view.findViewById(R.id.certificateViewKeyIcon);
            keyIcon.setVisibility(StringUtils.isNotEmpty(entry.getKeyAlias()) ? View.VISIBLE : View.GONE);
            
            TextView subjectView = (TextView) view.findViewById(R.id.certificateViewSubject);
            
            subjectView.setText(entry.getSubjectFriendly());
            
            TextView issuerView = (TextView) view.findViewById(R.id.certificateViewIssuer);
            
            // The issuer line is hidden when its friendly name equals the subject's, as with
            // self-signed roots.
            if (StringUtils.equals(entry.getSubjectFriendly(), entry.getIssuerFriendly())) {
                issuerView.setVisibility(View.GONE);
            }
            else {
                issuerView.setVisibility(View.VISIBLE);
                issuerView.setText(entry.getIssuerFriendly());
            }
            
            ImageView selectedIconView = (ImageView) view.findViewById(R.id.certificateViewSelectedIcon);
            
            // In selection mode the marker is enabled only on the row whose thumbprint matches the
            // preselected one; in view mode it is removed from the layout.
            if (mode == Mode.SINGLE_SELECT_SIGNING_KEY) {
                selectedIconView.setEnabled(entry.getThumbprint().equals(selectedThumbprint));
            }
            else {
                selectedIconView.setVisibility(View.GONE);
            }
            
            return view;
        }        
    }
    
    /**
     * Created on the main thread in the field initializer, so messages posted by the status worker
     * are handled on the UI thread, where the list and progress indicator may be touched.
     */
    private final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (msg.what == UPDATE_LIST_MSG) {
                notifyListChanged();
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
    public void onCreate(Bundle savedInstanceState)
    {
        /*
         * Indeterminate progress bar must be requested before setContentView() is called
         */
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
        setContentView(R.layout.certificate_view);

        filterEdit = (EditText) findViewById(R.id.certificateViewFilter);
        applyFilterButton = (Button) findViewById(R.id.certificateViewApplyFilter);
        searchPart = (ViewGroup) findViewById(R.id.certificateViewSearchPart);    

        super.onCreate(savedInstanceState);
        
        String storeString = getIntent().getStringExtra(STORE_EXTRA);
        
        if (storeString != null) {
            // valueOf throws IllegalArgumentException if the extra is not the name of an enum
            // constant.
            activeStore = CertificateStore.valueOf(storeString);
        }

        String modeString = getIntent().getStringExtra(MODE_EXTRA);
        
        if (modeString != null) {
            mode = Mode.valueOf(modeString);
        }

        // Read as a Serializable and cast, so a caller putting any non-String value here causes a
        // ClassCastException.
        selectedThumbprint = (String) getIntent().getSerializableExtra(SELECTED_THUMBPRINT_EXTRA);
        
        title = getIntent().getStringExtra(TITLE_EXTRA);

        // Row clicks return the entry to the caller in selection mode and open its details
        // otherwise; a null entry is ignored.
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                X509CertStoreEntry entry = items.get(position);
                
                if (entry != null)
                {
                    if (mode == Mode.SINGLE_SELECT_SIGNING_KEY) {
                        selectCertificate(entry);
                    }
                    else {
                        viewCertificateDetails(entry);
                    }
                }
            }                
        });

        registerForContextMenu(getListView());
        
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickApplyFilterButton();
            }
        });        

        // Any edit re-enables Apply; onClickApplyFilterButton and toggleSearch disable it again,
        // so Apply is only active while unapplied text exists.
        filterEdit.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                applyFilterButton.setEnabled(true);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });        
        
        // After a configuration change the previous instance's list and handlers are reused; a
        // retained list skips the reload and only the title is rebuilt.
        State state = (State) getLastCustomNonConfigurationInstance();

        if (state != null) {
            items = state.get(ITEMS_STATE, List.class);
            toDelete = state.get(TO_DELETE_STATE, X509CertStoreEntry.class);
            smartcardSyncProgresshandler = state.get(SMARTCARD_SYNC_PROGRESS_HANDLER_STATE, ProgressStateHandler.class);
            importSystemRootsProgresshandler = state.get(IMPORT_SYSTEM_ROOTS_PROGRESS_HANDLER_STATE, ProgressStateHandler.class);
        }

        // New handlers are only made on a fresh start; a retained handler is the same object a
        // still-running sync or import task reads its progress dialog from, so the dialog created
        // by this instance can still be dismissed.
        if (smartcardSyncProgresshandler == null) {
            smartcardSyncProgresshandler = new ProgressStateHandler();
        }

        if (importSystemRootsProgresshandler == null) {
            importSystemRootsProgresshandler = new ProgressStateHandler();
        }

        if (items == null) {
        	loadItems();
        }
        else {
        	updateStoreTitle();
        }

        // Set only after items is non-null, because getCount calls items.size().
        setListAdapter(new CertStoreListAdapter());
        
        // Scrolls to the preselected certificate passed by the caller, if one is in the list.
        if (StringUtils.isNotEmpty(selectedThumbprint)) {
            selectCertificate(selectedThumbprint);
        }

        getListView().setEmptyView(findViewById(R.id.certificateViewEmptyListView));
    }
    
    /**
     * Everything stored here is read back by key in onCreate of the next instance.
     */
    @Override
    public State onRetainCustomNonConfigurationInstance()
    {
        State state = new StateImpl();

        state.set(ITEMS_STATE, items);
        state.set(TO_DELETE_STATE, toDelete);
        state.set(SMARTCARD_SYNC_PROGRESS_HANDLER_STATE, smartcardSyncProgresshandler);
        state.set(IMPORT_SYSTEM_ROOTS_PROGRESS_HANDLER_STATE, importSystemRootsProgresshandler);
        
        return state;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.certificate_view_menu, menu);
        return true;
    }    
    
    /**
     * With CERTIFICATE active, all items except the system roots import stay visible. ROOT hides
     * the four key and smartcard items and keeps certificate and system roots import. TEMP hides
     * the key and smartcard items, certificate import and system roots import.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	super.onPrepareOptionsMenu(menu);
        
        if (activeStore != CertificateStore.CERTIFICATE) {
            MenuItem importKeysItem = menu.findItem(R.id.certificate_view_menu_import_keys);
            importKeysItem.setVisible(false);
            
            MenuItem exportKeysItem = menu.findItem(R.id.certificate_view_menu_export_keys);
            exportKeysItem.setVisible(false);
            
            MenuItem createNewKeyItem = menu.findItem(R.id.certificate_view_menu_create_new_key);
            createNewKeyItem.setVisible(false);
            
            MenuItem syncSmartcardItem = menu.findItem(R.id.certificate_view_menu_sync_smartcard);
            syncSmartcardItem.setVisible(false);
        }

        if (activeStore == CertificateStore.TEMP) {
            MenuItem createNewKeyItem = menu.findItem(R.id.certificate_view_menu_import_certificates);
            createNewKeyItem.setVisible(false);        	
        }
        
        if (activeStore != CertificateStore.ROOT) {
            MenuItem importSystemRootsItem = menu.findItem(R.id.certificate_view_menu_import_system_roots);
            importSystemRootsItem.setVisible(false);
        }
        
        MenuItem searchItem = menu.findItem(R.id.certificate_view_menu_search);
        // The icon reflects whether the search panel is shown; toggleSearch calls
        // invalidateOptionsMenu so this runs again after each toggle.
        searchItem.setIcon(isFilterActive() ? R.drawable.search_minus : R.drawable.search_plus);
        
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int itemId = item.getItemId();
        
        if (itemId == R.id.certificate_view_menu_search) {
            toggleSearch();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_import_certificates) {
            importCertificates();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_import_keys) {
            importKeys();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_export_keys) {
            exportKeys();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_create_new_key) {
            createKeyAndCertificate();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_sync_smartcard) {
            syncSmartcard();
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_import_system_roots) {
            confirmImportSystemRoots();
            return true;
        }
    	
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Turns an adapter id (the row position) back into an entry, for example id 2 gives
     * items.get(2); an id outside 0..size-1, such as 5 with three items, logs a warning and gives
     * null.
     */
    private X509CertStoreEntry getX509CertStoreEntryFromId(long id)
    {
        X509CertStoreEntry result = null;
        
        int index = (int) id;
        
        if (index >= 0 && index < items.size()) {
            result = items.get(index);
            
            if (result == null) {
                logger.warn("entry is null");
            }
        }
        else {
            logger.warn("id is  out of bounds");
        }
        
        return result;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.certificate_view_context_menu, menu);
        
        // The list's context menu supplies AdapterContextMenuInfo, whose id is the position-based
        // id from the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        X509CertStoreEntry item = getX509CertStoreEntryFromId(info.id);
        
        // With no matching entry the menu stays as inflated, without header or visibility changes.
        if (item == null) {
        	return;
        }
        
        menu.setHeaderTitle(getContextMenuHeaderTitle(item));

        MenuItem deleteItem = menu.findItem(R.id.certificate_view_menu_delete);
        MenuItem selectItem = menu.findItem(R.id.certificate_view_menu_select);
        MenuItem addCTLItem = menu.findItem(R.id.certificate_view_menu_add_to_ctl);
        MenuItem addToCertificatesItem = menu.findItem(R.id.certificate_view_menu_add_to_certificates);
        MenuItem moveToCertificatesItem = menu.findItem(R.id.certificate_view_menu_move_to_certificates);
        MenuItem moveToRootsItem = menu.findItem(R.id.certificate_view_menu_move_to_roots);
        
        // Selection is offered only in selection mode and deletion only in view mode; any other
        // mode is rejected.
        if (mode == Mode.VIEW_ALL) {
            selectItem.setVisible(false);
        }
        else if (mode == Mode.SINGLE_SELECT_SIGNING_KEY) {
            deleteItem.setVisible(false);
        }
        else {
            throw new IllegalArgumentException("Unsupported mode " + mode);
        }

        if (activeStore != CertificateStore.CERTIFICATE) {
            addCTLItem.setVisible(false);
        }
        
        // Temp entries can't be deleted from here; adding to the certificate store is disabled if
        // the store already holds the certificate, and a store error leaves the item as inflated.
        if (activeStore == CertificateStore.TEMP) {
            deleteItem.setVisible(false);
            
            try {
                addToCertificatesItem.setEnabled(!certificateStore.contains(item.getCertificate()));
            } catch (CertStoreException e) {
                logger.error("Error", e);
            }
        }
        else {
            // In the root and certificate stores entries can be moved between the two; entries
            // with a key alias can't be moved to roots, as the comment below explains.
            addToCertificatesItem.setVisible(false);
            
            /*
             * A root certificate can be removed. A certificate can be converted to a root cert.
             * In case of a private key it cannot be converted to a root entry (cannot keep the private key).
             */
            if (activeStore == CertificateStore.ROOT) {
                moveToCertificatesItem.setVisible(true);
            }
            else {
                moveToRootsItem.setVisible(true);
                
                if (StringUtils.isNotEmpty(item.getKeyAlias())) {
                    moveToRootsItem.setEnabled(false);
                }
            }
        }
    }    
 
    /**
     * Returns false when the entry is no longer in the list, so the selection is not handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        X509CertStoreEntry entry = getX509CertStoreEntryFromId(info.id); 
        
        if (entry == null) {
            return false;
        }

        int itemId = item.getItemId();
        
        if (itemId == R.id.certificate_view_menu_details) {
            viewCertificateDetails(entry);
            return true;
        }
        
        if (itemId == R.id.certificate_view_menu_delete) {
            confirmDeleteCertificate(entry);
            return true;
        }

        if (itemId == R.id.certificate_view_menu_add_to_ctl) {
            onAddToCTLClicked(entry);
            return true;
        }

        if (itemId == R.id.certificate_view_menu_select) {
            selectCertificate(entry);
            return true;
        }

        if (itemId == R.id.certificate_view_menu_add_to_certificates) {
            onAddToCertificates(entry);
            return true;
        }

        if (itemId == R.id.certificate_view_menu_move_to_certificates) {
            onMoveToCertificates(entry);
            return true;
        }
                
        if (itemId == R.id.certificate_view_menu_move_to_roots) {
            onMoveToRoots(entry);
            return true;
        }
        
        return super.onContextItemSelected(item);
    }    

    
    /**
     * Each resume starts a new status task; the previous one, if any, is stopped first in
     * startCertificateStatusUpdateTask.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        startCertificateStatusUpdateTask();        
    }

    @Override
    protected void onPause() 
    {
        super.onPause();

        // Wakes and ends the worker loop so it does not keep validating while the activity is in
        // the background.
        certificateStatusUpdateTask.stop();
    }
    
    /**
     * Called through showDialog; the Activity keeps each created dialog per id and reuses it, so
     * these builders run at most once per activity instance and id.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        
        switch(id) 
        {
            case DELETE_CERTIFICATE_DIALOG:
                dialog = createConfirmDeleteDialog();
                break;
                
            case SYNC_SMARTCARD_PROGRESS_DIALOG: 
                dialog = createSyncSmartcardProgressDialog();
                break;

            case IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG: 
                dialog = createImportSystemRootsProgressDialog();
                break;
                
            case CONFIRM_IMPORT_SYSTEM_ROOTS_DIALOG: 
                dialog = createConfirmImportSystemRootsDialog();
                break;
                
            default:
                dialog = null;
        }
        
        return dialog;
    }   
    
    /**
     * Not cancelable, so only the sync task's hideProgress closes it; it is registered on the
     * retained handler so the task can find it.
     */
    private Dialog createSyncSmartcardProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        
        progressDialog.setMessage(getString(R.string.certificate_view_sync_smartcard_progress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        smartcardSyncProgresshandler.setProgressDialog(progressDialog);
        
        return progressDialog;
    }

    private Dialog createImportSystemRootsProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        
        progressDialog.setMessage(getString(R.string.certificate_view_import_system_roots_progress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        importSystemRootsProgresshandler.setProgressDialog(progressDialog);
        
        return progressDialog;
    }

    /**
     * Each handler acts only on RESULT_OK, so a cancelled child activity leaves the list as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) 
        {
            case ADD_CTL_ENTRY_REQUEST_CODE: 
                onAddCTLFinished(resultCode);
                break;
                
            case IMPORT_CERTIFICATES_REQUEST_CODE: 
                onImportCertificatesFinished(resultCode);
                break;
                
            case IMPORT_KEYS_REQUEST_CODE: 
                onImportKeysFinished(resultCode);
                break;
                
            case CREATE_NEW_KEY_REQUEST_CODE: 
                onCreateNewKeyFinished(resultCode);
                break;
        }        
    }
    
    /**
     * Stops any running worker before starting a new one, so two workers never poll toValidate at
     * once.
     */
    private void startCertificateStatusUpdateTask()
    {
        if (certificateStatusUpdateTask != null) {
            certificateStatusUpdateTask.stop();
        }
        
        certificateStatusUpdateTask = new CertificateStatusUpdateTask();
        certificateStatusUpdateTask.execute();
    }

    /**
     * Selects the first row whose thumbprint matches; for a match at the third entry it calls
     * setSelection(2); with no match the selection is unchanged.
     */
    private void selectCertificate(String thumbprint)
    {
        int i = 0;
        
        Iterator<? extends X509CertStoreEntry> itr = items.iterator();
        
        while (itr.hasNext())
        {
            X509CertStoreEntry storeEntry = itr.next();
            
            if (storeEntry.getThumbprint().equals(thumbprint)) {
                setSelection(i);
                break;
            }
            i++;
        }
    }
    
    /**
     * An explicit TITLE_EXTRA wins; otherwise the title string for the store or mode is formatted
     * with the item count, for example 12 entries in ROOT view mode give the root store name
     * formatted with 12.
     */
    private void updateStoreTitle()
    {
    	String title = this.title;
    	
        if (StringUtils.isEmpty(title))
        {
            if (mode == Mode.VIEW_ALL)
            {
                switch (activeStore)
                {
                    case ROOT: title = getString(R.string.certificate_view_root_store_name, items.size());
                               break;
                               
                    case CERTIFICATE: title = getString(R.string.certificate_view_certificate_store_name, items.size());
                                      break;
                                      
                    case TEMP: title = getString(R.string.certificate_view_temp_store_name, items.size());
                               break;
                }                
            }
            else if (mode == Mode.SINGLE_SELECT_SIGNING_KEY)
            {
                title = getString(R.string.certificate_view_select_title, items.size());
            }
            else {
                throw new IllegalArgumentException("Unsupported mode " + mode);
            }
        }

        setTitle(title);
    }    
    
    /**
     * Reloads from the store and then refreshes the adapter; loadItems alone only updates the
     * title.
     */
    private void invalidateCertificateList()
    {
        loadItems();
    	notifyListChanged();
    }    

    /**
     * Runs on the calling thread. On a store or iterator error the previous items stay, and an
     * empty list is used only if none was ever loaded. The title is always rebuilt with the
     * resulting count.
     */
    private void loadItems()
    {
        try {
        	transactionManager.callInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
		            try
			        {
			            // Selection mode lists only entries with a key alias, since only those can
			            // sign.
			            MissingKeyAlias missingKeyAlias = mode == Mode.VIEW_ALL ? 
			                MissingKeyAlias.ALLOWED : MissingKeyAlias.NOT_ALLOWED; 

				         // The filter text is used only while the search panel is visible;
				         // otherwise no filter is passed and the whole store is listed.
				         FilterX509CertSelector filter = isFilterActive() ? 
				        		 new FilterX509CertSelector(
				        				 filterEdit.getText().toString()
				        		 ) : null;

				        items = Collections.synchronizedList(CloseableIteratorUtils.toList(
				            getActiveCertStore().getCertStoreIterator(
				                filter,
				                missingKeyAlias,
				                null, null)));  
			        } 
			        catch (CertStoreException e) {
			            logger.error("Error reading certifcates", e);
			        } 
			        catch (CloseableIteratorException e) {
			            logger.error("Error reading certifcates", e);
			        }	     
			        
			        return null;
				}
			});
        }
        catch(SQLException e)  {
 			logger.error("Error loading items", e);
        }
        
        if (items == null) {
        	items = Collections.emptyList();
        }        
        
        updateStoreTitle();    	
    }
    
    /**
     * Uses the subject's common names joined with " ,"; if there are none or reading the subject
     * fails, the friendly subject string is used.
     */
    private String getContextMenuHeaderTitle(X509CertStoreEntry entry)
    {
        String title = null;
        
        try {
            X500PrincipalInspector principalInspector = new X500PrincipalInspector(
                    entry.getCertificate().getSubjectX500Principal());
            
            title = StringUtils.join(principalInspector.getCommonName(), " ,");
        } catch (IOException e) {
            logger.error("Error getting subject.", e);
        }
        
        if (StringUtils.isEmpty(title)) {
            title = X509CertificateInspector.getSubjectFriendly(entry.getCertificate());
        }
        
        return title;
    }    

    private Dialog createConfirmDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.certificate_view_confirm_delete_title);        
        
        // The positive button deletes whatever toDelete holds when clicked, which lets the one
        // reused dialog serve every entry.
        builder.setMessage(R.string.certificate_view_confirm_delete)
            .setPositiveButton(R.string.certificate_view_confirm_delete_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	deleteCertificate(toDelete);
                }
            })
            .setNegativeButton(R.string.certificate_view_confirm_delete_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });

        return builder.create();
    }

    private Dialog createConfirmImportSystemRootsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.certificate_view_confirm_import_system_roots_title);        
        
        builder.setMessage(R.string.certificate_view_confirm_import_system_roots)
            .setPositiveButton(R.string.certificate_view_confirm_import_system_roots_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	importSystemRoots();
                }
            })
            .setNegativeButton(R.string.certificate_view_confirm_import_system_roots_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });

        return builder.create();
    }

    /**
     * Skipped while items is still null, before the first load.
     */
    private void notifyListChanged()
    {
        if (items != null) {
            getListAdapter().notifyDataSetChanged();
        }
    }    
    
    /**
     * Clearing every tag makes each visible row re-queue its entry for validation on the next
     * getView, so all statuses are recomputed.
     */
    private void invalidateCertificateStatus()
    {
        for (X509CertStoreEntry entry : items) {
            entry.setTag(null);
        }
        
        notifyListChanged();
    }    
    
    /**
     * Disables Apply until the text changes again, then reloads with the current filter.
     */
    private void onClickApplyFilterButton()
    {
        applyFilterButton.setEnabled(false);
        
        invalidateCertificateList();
    }
    
    private void importCertificates()
    {
        Intent intent = new Intent(this, ImportCertificatesActivity.class);

        intent.putExtra(STORE_EXTRA, activeStore.name());
        
        startActivityForResult(intent, IMPORT_CERTIFICATES_REQUEST_CODE);        
    }
    
    private void importKeys()
    {
        Intent intent = new Intent(this, ImportKeysActivity.class);
        
        startActivityForResult(intent, IMPORT_KEYS_REQUEST_CODE);        
    }

    private void exportKeys()
    {
        Intent intent = new Intent(this, ExportKeyActivity.class);
        
        startActivity(intent);        
    }    
    
    private void createKeyAndCertificate()
    {
        Intent intent = new Intent(this, CreateKeyAndCertificateActivity.class);
        
        startActivityForResult(intent, CREATE_NEW_KEY_REQUEST_CODE);        
    }
    
    private void syncSmartcard()
    {
        new syncSmartcardTask().execute();
    }

    private void importSystemRoots()
    {
        new importSystemRootsTask().execute();
    }
    
    private boolean isFilterActive() {
    	return searchPart.getVisibility() == View.VISIBLE;
    }
    
    /**
     * The filter text is always cleared; hiding the panel reloads the unfiltered list, while
     * showing it leaves the list unchanged until Apply is pressed. The menu is refreshed so the
     * search icon follows the new state.
     */
    private void toggleSearch()
    {
    	filterEdit.getText().clear();
        applyFilterButton.setEnabled(false);

        if (searchPart.getVisibility() == View.VISIBLE) {
    		searchPart.setVisibility(View.GONE);
    		
    		invalidateCertificateList();
    	}
    	else if (searchPart.getVisibility() == View.GONE) {
    		searchPart.setVisibility(View.VISIBLE);
    	}
    	
    	invalidateOptionsMenu();
        
        hideKeyboard();    	
    }
    
    /**
     * Passes the store as the enum value itself and the details mode by name; selection mode opens
     * the details in SIGNING mode, otherwise ALL.
     */
    private void viewCertificateDetails(X509CertStoreEntry entry)
    {
        Intent intent = new Intent(this, CertificateDetailsActivity.class);

        intent.putExtra(STORE_EXTRA, activeStore);
        intent.putExtra(THUMBPRINT_EXTRA, entry.getThumbprint());
        
        CertificateDetailsActivity.Mode mode_ = CertificateDetailsActivity.Mode.ALL;
        
        if (mode == Mode.SINGLE_SELECT_SIGNING_KEY) {
            mode_ = CertificateDetailsActivity.Mode.SIGNING;
        }
        
        intent.putExtra(MODE_EXTRA, mode_.name());
        
        startActivity(intent);      
    }
    
    /**
     * The certificate is removed from the active store first; only if that succeeds is it dropped
     * from the list and all statuses recomputed. On failure a toast is shown and the list is
     * unchanged.
     */
    private void deleteCertificate(X509CertStoreEntry entry)
    {
        if (entry == null) {
            return;
        }
        
        try {
            getActiveCertStore().removeCertificate(entry.getCertificate());
            
            items.remove(entry);
            
            invalidateCertificateStatus();
        } 
        catch (CertStoreException e) {
            Toast.makeText(this, R.string.certificate_view_delete_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * toDelete must be set before showDialog, because the confirm dialog reads it on click.
     */
    private void confirmDeleteCertificate(X509CertStoreEntry entry)
    {
    	this.toDelete = entry;
    	showDialog(DELETE_CERTIFICATE_DIALOG);    	
    }
    
    private void confirmImportSystemRoots()
    {
    	showDialog(CONFIRM_IMPORT_SYSTEM_ROOTS_DIALOG);    	
    }
    
    /**
     * Returns the thumbprint and the store to the caller with RESULT_OK and closes this activity.
     */
    private void selectCertificate(X509CertStoreEntry entry)
    {
        Intent intent = new Intent();
      
        intent.putExtra(THUMBPRINT_EXTRA, entry.getThumbprint());
        intent.putExtra(STORE_EXTRA, activeStore);
        
        setResult(RESULT_OK, intent);
  
        finish();
    }
	
    /**
     * Copies a temp entry into the certificate store through the workflow and drops it from the
     * displayed list; no removal from the temp store is done here.
     */
    private void onAddToCertificates(X509CertStoreEntry entry)
    {
        if (entry == null) {
            return;
        }

        try {
            X509Certificate certificate = entry.getCertificate();
            
            keyAndCertificateWorkflow.addCertificate(certificate);
            
            items.remove(entry);

            notifyListChanged();
        } 
        catch (CertStoreException e) {
            logger.error("Error adding certificate", e);
        }
    }
    
    /**
     * Adds to the certificate store first; if that throws, the root entry is not deleted, so a
     * failed move loses nothing.
     */
    private void onMoveToCertificates(X509CertStoreEntry entry)
    {
        if (entry == null) {
            return;
        }

        try {
            X509Certificate certificate = entry.getCertificate();
            
            keyAndCertificateWorkflow.addCertificate(certificate);
            
            deleteCertificate(entry);
        } 
        catch (CertStoreException e) {
            logger.error("Error moving root certificate", e);
        }
        
    }

    /**
     * Same order as onMoveToCertificates: the root store gets the certificate before it is deleted
     * from the active store.
     */
    private void onMoveToRoots(X509CertStoreEntry entry)
    {
        if (entry == null) {
            return;
        }

        try {
            X509Certificate certificate = entry.getCertificate();
            
            rootWorkflow.addCertificate(certificate);
            
            deleteCertificate(entry);
        } 
        catch (CertStoreException e) {
            logger.error("Error moving certificate", e);
        }
        
    }
    
    private void onAddToCTLClicked(X509CertStoreEntry entry)
    {
        Intent intent = AddCTLEntryActivity.createAddCTLEntryActivityIntent(this, entry.getThumbprint());
        
        startActivityForResult(intent, ADD_CTL_ENTRY_REQUEST_CODE);      
    }
    
    /**
     * A new CTL entry can change validation results, so all cached statuses are cleared.
     */
    private void onAddCTLFinished(int resultCode)
    {
        if (resultCode == RESULT_OK) {
            invalidateCertificateStatus();
        }
    }    

    /**
     * Imports, new keys and smartcard sync change the store contents, so the whole list is
     * reloaded.
     */
    private void onImportCertificatesFinished(int resultCode)
    {
        if (resultCode == RESULT_OK) {
            invalidateCertificateList();
        }
    }    

    private void onImportKeysFinished(int resultCode)
    {
        if (resultCode == RESULT_OK) {
            invalidateCertificateList();
        }
    }    
    
    private void onCreateNewKeyFinished(int resultCode)
    {
        if (resultCode == RESULT_OK) {
            invalidateCertificateList();
        }
    }    
    
    /**
     * Returns the cached icon when present; otherwise queues the entry once (skipping it if
     * already queued), wakes the worker and shows the unknown icon for now.
     */
    private int getCachedCertificateStatus(X509CertStoreEntry entry)
    {
        Integer statusId = (Integer) entry.getTag();
        
        if (statusId == null) {
            if (!toValidate.contains(entry)) 
            {
                toValidate.add(entry);
            
                certificateStatusUpdateTask.kick();
            }
            
            statusId = CERTIFICATE_STATUS_UNKNOWN_ID;
        }
        
        return statusId;
    }
    
    /**
     * Runs on the worker thread. Roots are judged only by expiry. For other certificates a revoked
     * result is final, while a valid or invalid result is then overridden by blacklisting and then
     * by whitelisting; for example a valid but blacklisted certificate shows blacklisted. If a
     * CertificateException escapes, the status reached so far, initially invalid, is stored.
     */
    private void validateCertificate(X509CertStoreEntry entry)
    {
        int statusId = CERTIFICATE_STATUS_INVALID_ID;
        
        try {
        	X509Certificate certificate = entry.getCertificate();

        	if (activeStore == CertificateStore.ROOT) {
	        	/* 
	        	 * Only check whether the root has expired.
	        	 */
                statusId = X509CertificateInspector.isExpired(certificate) ? 
    	            CERTIFICATE_STATUS_INVALID_ID : CERTIFICATE_STATUS_VALID_ID;
        	}
        	else {
	            PKITrustCheckCertificateValidator validator = certificateValidatorFactory.createValidator(null);
	            
	            if (validator.isValid(certificate)) {
	                statusId = CERTIFICATE_STATUS_VALID_ID;
	            }
	            else if (validator.isRevoked()) {
	                statusId = CERTIFICATE_STATUS_REVOKED_ID;
	            }
	            else {
	                statusId = CERTIFICATE_STATUS_INVALID_ID;
	            }

                if (statusId != CERTIFICATE_STATUS_REVOKED_ID)
                {
                    if (validator.isBlackListed()) {
                        statusId = CERTIFICATE_STATUS_BLACKLISTED_ID;
                    }
                    else if (validator.isWhiteListed()) {
                        statusId = CERTIFICATE_STATUS_WHITELISTED_ID;
                    }
                }
                
                // Only a still-valid status gets the signing check, so a whitelisted certificate
                // skips it; in selection mode a valid certificate not usable for S/MIME signing is
                // shown as invalid.
                if (statusId == CERTIFICATE_STATUS_VALID_ID && mode == Mode.SINGLE_SELECT_SIGNING_KEY)
                {
                    /* 
                     * Check if it is valid for signing SMIME messages
                     */
                    IsValidForSMIMESigning smimeValidator = new IsValidForSMIMESigning();
                    
                    if (!smimeValidator.isValid(certificate)) {
                        statusId = CERTIFICATE_STATUS_INVALID_ID;
                    }
                }        	
            }
        } 
        catch (CertificateException e) {
            logger.error("Error getting certificate status.", e);
        }
        
        // The tag is set before the redraw message is posted, so the redraw finds the new status
        // instead of re-queuing the entry.
        entry.setTag(statusId);
        
        Message.obtain(handler, UPDATE_LIST_MSG).sendToTarget();
    }

    /**
     * Called from the worker thread, so it posts to the UI handler instead of changing the
     * progress indicator directly.
     */
    private void showProgress(boolean show)
    {
        Message.obtain(handler, show ? SHOW_PROGRESS_MSG : HIDE_PROGRESS_MSG).sendToTarget();
    }
    
    private void hideKeyboard()
    {
        Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Only hides the keyboard if the service is an InputMethodManager.
        if (systemService instanceof InputMethodManager) 
        {
            InputMethodManager imm = (InputMethodManager) systemService;
            
            imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }        
    }
    
    /**
     * Syncs the key and certificate store in the background behind a non-cancelable progress
     * dialog; success and failure both dismiss the dialog and reload the list in onFinally.
     */
    private class syncSmartcardTask extends SafeAsyncTask<Void>
    {
        @Override
        public Void call() throws Exception
        {
            certificateStore.sync(SyncMode.ALL);
                
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(SYNC_SMARTCARD_PROGRESS_DIALOG);
        }
        
        private void hideProgress()
        {
            ProgressDialog dialog = smartcardSyncProgresshandler.getProgressDialog();
            
            DialogUtils.dismiss(dialog);
        }
        
        @Override
        protected void onSuccess(Void result)
        {
            hideProgress();
        }
        
        @Override
        protected void onException(Exception e)
        {
            logger.error("sync error", e);

            ExceptionUtils.getRootCause(e);
            
            // Shows the exception message inside the general error text.
            SimpleMessageBoxActivity.showWarnMessageBox(CertificateViewActivity.this, R.string.general_error_title, 
                getString(R.string.general_error, e.getMessage()));        
        }

        @Override
        protected void onFinally()
        {
            hideProgress();
            
            invalidateCertificateList();
        }
    };
    
    
    /**
     * Copies every X.509 certificate in the platform's AndroidCAStore key store into the root
     * store through rootWorkflow, each in its own transaction. An exception stops the loop, so
     * certificates added before it stay imported. Afterwards the list is reloaded.
     */
    private class importSystemRootsTask extends SafeAsyncTask<Void>
    {
        @Override
        public Void call() throws Exception
        {
            KeyStore systemRootStore = KeyStore.getInstance("AndroidCAStore");
            
            // Loading with null parameters is how the platform CA key store is opened.
            systemRootStore.load(null, null);

            Enumeration<String> aliases = systemRootStore.aliases();

            while (aliases.hasMoreElements())
            {
                String alias = aliases.nextElement();
                
                Certificate certificate = systemRootStore.getCertificate(alias);
                
                if (certificate instanceof X509Certificate) {
                	transactionManager.callInTransaction(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
		                	rootWorkflow.addCertificate((X509Certificate) certificate);
		                	
		                	return null;
						}	            		
	            	});
                }
            }
                
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG);
        }
        
        private void hideProgress()
        {
            ProgressDialog dialog = importSystemRootsProgresshandler.getProgressDialog();
            
            DialogUtils.dismiss(dialog);
        }
        
        @Override
        protected void onSuccess(Void result)
        {
            hideProgress();
        }
        
        @Override
        protected void onException(Exception e)
        {
            logger.error("import error", e);

            ExceptionUtils.getRootCause(e);
            
            SimpleMessageBoxActivity.showWarnMessageBox(CertificateViewActivity.this, R.string.general_error_title, 
                getString(R.string.general_error, e.getMessage()));        
        }

        @Override
        protected void onFinally()
        {
            hideProgress();
            
            invalidateCertificateList();
        }    	
    }    
}
