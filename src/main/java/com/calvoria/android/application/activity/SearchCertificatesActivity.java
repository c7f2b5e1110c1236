/*
 * Lets the user search the enabled LDAP servers for X.509 certificates by full name, email and
 * company, and lists one row per searched server. The search button builds a SearchParameters
 * object, stores it in currentSearch and runs a SearchTask whose call() walks the server list.
 * Progress text and per-server results go back through a Handler, which updates the progress
 * dialog and the list. Any result whose parameters are not the current search is dropped, so
 * starting a new search silences older tasks. Choosing a row that has certificates copies them
 * into the temporary store inside a transaction and opens the certificate viewer on that store.
 */
package com.calvoria.android.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.directory.DirectoryException;
import com.calvoria.android.common.directory.LDAPDirectorySearcher;
import com.calvoria.android.common.directory.LDAPServerSettings;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.directory.SearchMatch;
import com.calvoria.android.common.directory.SearchParameters;
import com.calvoria.android.common.directory.SearchParametersImpl;
import com.calvoria.android.common.util.EmailResourceCursorAdapter;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.view.EnumSpinner;
import com.calvoria.android.common.workflow.CertificateWorkflowImpl;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.j256.ormlite.misc.TransactionManager;

import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.CollectionUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen that drives the directory search; all list and dialog state below is read and changed
 * through the Handler and the UI callbacks.
 */
public class SearchCertificatesActivity extends Hilt_SearchCertificatesActivity
{
    /**
     * Intent extra key; when its value is non-empty it prefills the email field.
     */
    public static final String EMAIL_EXTRA = "email";

    private static final Logger logger = LoggerFactory.getLogger(SearchCertificatesActivity.class); 
    
    /**
     * Id passed to showDialog and matched in onCreateDialog; it is separate from the Handler codes
     * below, even though it has the same value.
     */
    private static final int PROGRESS_DIALOG = 0;
    
    /**
     * Handler message codes: PROGRESS_SET_MESSAGE carries a String for the progress dialog, and
     * RESULT_MESSAGE carries a SearchResult for the list.
     */
    private static final int PROGRESS_SET_MESSAGE = 0;
    private static final int RESULT_MESSAGE = 1;
    
    @Inject
    LayoutInflater inflater;
    
    @Inject
    LDAPServerSettingsManager serverSettingsManager;
    
    @Inject
    InputMethodManager inputMethodManager;
    
    /**
     * Emptied and refilled each time certificates are viewed; the viewer is told to read from the
     * TEMP store.
     */
    @Inject
    @Named("temp")
    protected X509CertStoreExt tempStore;    

    @Inject
    TransactionManager transactionManager;
    
    private EditText fullNameEdit;
    private EditText companyEdit;
    private EnumSpinner matchSpinner;
    private Button searchButton;
    private AutoCompleteTextView emailEdit;
    
    /**
     * One entry per server searched in the current search, in arrival order; it backs the list
     * adapter, and adapter item ids equal indexes into it.
     */
    private final List<SearchResult> searchResults = new LinkedList<SearchResult>();
    
    /**
     * Task most recently started; onFinally compares against it so only the latest task dismisses
     * the progress dialog.
     */
    private SearchTask searchTask;
    
    /**
     * Parameters of the latest search. Threads and results of older searches are recognised by
     * comparing against this object.
     */
    private volatile SearchParameters currentSearch;
    
    /**
     * Set by createProgressAlert, so it is null until the first search shows the dialog; the
     * Handler checks for that.
     */
    private ProgressDialog progressDialog;
    
    private String email;
    
    /**
     * Set when the progress dialog is cancelled and reset at each new search; it is checked only
     * between servers, so the server being queried still finishes.
     */
    private final AtomicBoolean stopSearch = new AtomicBoolean();

    /**
     * Stays true if the server lookup in onCreate fails, so the list stays visible behind the
     * error dialog.
     */
    private boolean ldapServersAvailable = true;
    
    protected LinearLayout noLdapServersMessageView;
    
    private EmailResourceCursorAdapter emailAdapter; 
    
    @Inject
    ContactsManager contactsManager;
    
    /**
     * Same type as serverSettingsManager; onCreate uses this one to count servers, while search
     * uses the other to list them.
     */
    @Inject
    LDAPServerSettingsManager ldapManager;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 11;

    @SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        /*
         * Call setContentView before calling super because the list items need to be set 
         */
    	setContentView(R.layout.search_certificates);

        // Looked up here because it lives in the content view set just above.
        noLdapServersMessageView = findViewById(R.id.noLdapView);
    	
        super.onCreate(savedInstanceState);

        // Long-pressing a result row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        // Inflated without a parent, which is why InflateParams is suppressed; it holds the search
        // form and becomes the list's header row.
        View header = inflater.inflate(R.layout.search_certificates_header, null, false);
        
        fullNameEdit = header.findViewById(R.id.searchCertificatesFullName);
        companyEdit = header.findViewById(R.id.searchCertificatesCompany);
        matchSpinner = header.findViewById(R.id.searchCertificatesMatch);
        searchButton = header.findViewById(R.id.searchCertificatesSearchButton);
        emailEdit = header.findViewById(R.id.searchCertificatesEmail);
    
        searchButton.setEnabled(true);
        
        email = getIntent().getStringExtra(EMAIL_EXTRA);
        
        // Without the contacts permission, email suggestions are attached only if the user later
        // grants it; the field still works as plain text.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
        else {
            setEmailAdapter();
        }

        if (StringUtils.isNotEmpty(email)) {
        	emailEdit.setText(email);
        }
        
        // The form is added as a header before the adapter is set, so it scrolls with the results
        // as the first list row.
        getListView().addHeaderView(header);
        
        searchButton.setOnClickListener(v -> onStartSearchClick());
        
        matchSpinner.init(SearchMatch.class, SearchMatch.EQUALITY);
        
        SearchResultListAdapter adapter = new SearchResultListAdapter(); 
        
        setListAdapter(adapter);
        
        setOnItemClickListener((parent, view, position, id) -> {
            // Uses id rather than position: position counts the header row, while the adapter's id
            // is the index into searchResults; the range check rejects ids that don't map to a
            // result, such as the header's.
            int index = (int) id;

            if (index >= 0 && index < searchResults.size()) {
                SearchResult searchResult = searchResults.get(index);

                // Rows without certificates, such as a failed server, ignore the click.
                if (CollectionUtils.isNotEmpty(searchResult.getCertificates())) {
                    viewCertificates(searchResult);
                }
            }
        });
        
        // The lookup only decides whether the result list or the "no servers" message is shown.
        try {
	        List<LDAPServerSettings> servers =	ldapManager.getAllServerSettings();
	        
	        ldapServersAvailable = !servers.isEmpty();
        }
        catch (DirectoryException e) {
        	logger.info("error looking up ldap servers", e);
        	
        	// The dialog's OK button finishes the activity.
        	showErrorDialog("error looking up ldap servers", e);
        }

        if (ldapServersAvailable) {
	        listView.setVisibility(View.VISIBLE);        
        }
        else {
	        listView.setVisibility(View.GONE);
	        noLdapServersMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the exception message, or the exception's simple class name when the message is null,
     * e.g. "DirectoryException"; OK closes the activity.
     */
    private void showErrorDialog(String title, Exception e) {
        new MaterialAlertDialogBuilder(this, R.style.CipherMailTheme)
                .setTitle(title)
                .setNeutralButton(R.string.ok, (dialog, which) -> finish())
                .setMessage(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName())
                .setIcon(R.drawable.alert_dialog_icon)
                .create().show();
    }

	/**
	 * Gives the email field autocomplete suggestions from contacts; it is only called once
	 * READ_CONTACTS is held.
	 */
	private void setEmailAdapter() {
		emailAdapter = new EmailResourceCursorAdapter(this, contactsManager);

        emailAdapter.setAddPersonal(false);

        emailEdit.setAdapter(emailAdapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
		    // grantResults can be empty when the request is interrupted; that case gets the same
		    // toast as a denial.
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        setEmailAdapter();
		    } else {
		    	Toast.makeText(this, getString(R.string.grant_contact_permissions), Toast.LENGTH_SHORT).show();
		    }
        }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        
        menuInflater.inflate(R.menu.search_certificates_menu, menu);
        
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getMenuInflater();
        
        menuInflater.inflate(R.menu.search_certificates_context_menu, menu);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        
        MenuItem viewItem = menu.findItem(R.id.search_certificates_context_menu_view_certificates);
        
        // info.id is the adapter id, i.e. the index into searchResults; the header's id falls
        // outside the range and leaves the item in its default state.
        int index = (int) info.id;
        
        if (index >= 0 && index < searchResults.size())
        {
            SearchResult searchResult = searchResults.get(index);

            // The "view certificates" entry is disabled for rows that found no certificates.
            viewItem.setEnabled(CollectionUtils.isNotEmpty(searchResult.getCertificates()));
        }
    }
    
    @SuppressLint("NonConstantResourceId")
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        
        if (itemId == R.id.search_certificates_menu_server_settings) {
            openServerSettings();
            return true;
        } 
        else if (itemId == R.id.search_certificates_menu_add_company) {
        	// Only reveals the field; its text is read into every search whether or not it is
        	// visible.
        	companyEdit.setVisibility(View.VISIBLE);
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuItem.getMenuInfo();
        
        final int index = (int) info.id;
        
        // The same range check as in onCreateContextMenu keeps the header and stale ids from
        // reaching viewCertificates.
        if (index >= 0 && index < searchResults.size())
        {
            SearchResult searchResult = searchResults.get(index);

            if (menuItem.getItemId() == R.id.search_certificates_context_menu_view_certificates)
            {
                viewCertificates(searchResult);
                
                return true;
            }
        }
        
        return super.onContextItemSelected(menuItem);
    }
    
    
    /**
     * Only PROGRESS_DIALOG is handled; any other id returns null. The activity keeps the dialog it
     * creates here and reuses it for later showDialog calls with that id.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            case PROGRESS_DIALOG: {
                dialog = createProgressAlert();
            }
        }        
      
        return dialog;
    }

    private void openServerSettings()
    {
        Intent intent = new Intent(this, LDAPServerSettingsListActivity.class);
        
        startActivity(intent);
    }

    /**
     * Clears the temp store before adding, so the viewer shows only this row's certificates and
     * none from an earlier row.
     */
    private void importCertificates(Collection<X509Certificate> certificates) 
    throws CertStoreException
    {
        // Reset the temp store
        tempStore.removeAllEntries();
                
        CertificateWorkflowImpl workflow = new CertificateWorkflowImpl(tempStore);
        
        workflow.addCertificates(certificates, null);
    }
    
    private void viewCertificates(final SearchResult searchResult)
    {
        if (searchResult == null) {
            return;
        }
        
        try {
        	// The clear and the add run in one transaction, so they are committed together.
        	transactionManager.callInTransaction(new Callable<Void>() {
    			@Override
    			public Void call() throws Exception {
    		        importCertificates(searchResult.getCertificates());    

    		        return null;
    			}        		
        	});
	        
	        // Reached only if the import succeeded; any exception skips the viewer and shows a
	        // warning box instead.
	        Intent intent = new Intent(this, CertificateViewActivity.class);
           
	        // The title is formatted from the server name and certificate count, e.g. "corp" with
	        // 3 certificates.
	        intent.putExtra("title", getString(R.string.search_certificates_title, 
	                searchResult.getName(), CollectionUtils.getSize(searchResult.getCertificates()))); 
            
	        intent.putExtra("store", CertificateStore.TEMP.name());
	        
            startActivity(intent);
        }
        catch (Exception e) {
        	logger.error("Error viewing certificates", e);
        	
            SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.general_error_title, 
            		getString(R.string.general_error, e.getMessage()));
        }
    }
    
    private void refreshListview()
    {
        getListAdapter().notifyDataSetChanged();   
    }

    /*
     * Called when the search button is clicked
     */
    private void onStartSearchClick()
    {
        if (getCurrentFocus() != null) { 
        	// Hides the keyboard so the results aren't covered; the current focus can be null,
        	// hence the check.
        	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        
        // Old rows are cleared and the list redrawn before the new search starts.
        searchResults.clear();
        
        // Refresh the listview 
        refreshListview();
        
        // Undoes a cancel from the previous search.
        stopSearch.set(false);
        
        SearchParameters searchParameters = new SearchParametersImpl();
        
        searchParameters.setFullName(fullNameEdit.getText().toString());
        searchParameters.setEmail(emailEdit.getText().toString());
        searchParameters.setCompany(companyEdit.getText().toString());
        searchParameters.setSearchMatch(((SearchMatch) matchSpinner.getSelectedItem()));
        
        // Must be set before the task starts. Comparison is by identity, so even identical input
        // counts as a new search: an older task stops at its next server, and its pending results
        // are dropped by the Handler.
        currentSearch = searchParameters;
        
        searchTask = new SearchTask(searchParameters);
        
        searchTask.execute();
    }
    
    /**
     * Runs one search for the parameters it was built with; it shows the progress dialog before
     * starting and reports failures in a warning box.
     */
    private class SearchTask extends SafeAsyncTask<Void>
    {
        private final SearchParameters searchParameters;
        
        public SearchTask(SearchParameters searchParameters)
        {
            this.searchParameters = searchParameters;
        }
        
        @Override
        public Void call() throws Exception
        {
            search(searchParameters);
            
            return null;
        }
        
        @Override
        protected void onPreExecute() 
        {
            showDialog(PROGRESS_DIALOG);
        }
        
        @Override
        protected void onFinally() 
        {
            try {
                // An older task that finishes after a newer one has started leaves the newer
                // search's dialog open.
                if (searchTask == this) {
                    DialogUtils.dismiss(progressDialog);
                }
            } 
            catch (Exception e) {
                // A failure while dismissing is reported like a search failure.
                onException(e);
            }
        }
        
        /**
         * Receives exceptions thrown by search, such as a failure listing the servers; per-server
         * directory errors are caught in searchServer and become error rows instead.
         */
        @Override
        protected void onException(Exception e) 
        {            
            logger.error("Error", e);
            
            SimpleMessageBoxActivity.showWarnMessageBox(SearchCertificatesActivity.this, R.string.general_error_title, 
                    SearchCertificatesActivity.this.getString(R.string.general_error, e.getMessage()));
        }
    }
    
    /**
     * Outcome of one server for one search: either certificates, or an error flag with a message.
     * searchParameters tags which search produced it.
     */
    private class SearchResult
    {
        private Collection<X509Certificate> certificates;
        private boolean error;
        private String errorMessage;
        private SearchParameters searchParameters;
        private final String name;
        
        public SearchResult(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }

        public void setCertificates(Collection<X509Certificate> certificates) 
        {
            this.certificates = certificates;
        }

        public Collection<X509Certificate> getCertificates() 
        {
            return certificates;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public boolean isError() {
            return error;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
    
    /**
     * Posts the text to the Handler, which applies it to the progress dialog.
     */
    private void sendUpdateProgressMessage(String message)
    {
        Message msg = handler.obtainMessage(PROGRESS_SET_MESSAGE);
        
        msg.obj = message;

        handler.sendMessage(msg);    
    }
    
    private void sendUpdateSearchResult(SearchResult searchResult)
    {
        Message msg = handler.obtainMessage(RESULT_MESSAGE);
        
        msg.obj = searchResult;

        handler.sendMessage(msg);    
    }

    /**
     * Always posts exactly one result for the server, whether the query succeeded or failed, so
     * each enabled server searched gets a row.
     */
    private void searchServer(LDAPServerSettings server, SearchParameters searchParameters)
    {
        SearchResult result = new SearchResult(server.getName());
        
        result.searchParameters = searchParameters;
        
        try {
            sendUpdateProgressMessage(getString(R.string.search_certificates_progress_search, server.getName()));
            
            LDAPDirectorySearcher searcher = new LDAPDirectorySearcher(server);
            
            result.setCertificates(searcher.searchCertificates(searchParameters));
        }
        catch(DirectoryException e) {
            logger.error("Error sarching server " + server.getName(), e);
            
            // On failure, certificates stay null and the row shows the error message.
            result.setError(true);
            result.setErrorMessage(e.getMessage());
        }
        
        sendUpdateSearchResult(result);
    }
    
    private void search(SearchParameters searchParameters)
    throws DirectoryException
    {
        // Servers are visited in the order the manager returns them.
        List<LDAPServerSettings> servers = serverSettingsManager.getAllServerSettings();
        
        for (LDAPServerSettings server : servers) 
        {
            // Example: search A runs over s1, s2 and s3, and the user starts search B while s1 is
            // being queried. Before s2, A sees that currentSearch is B and exits, and the Handler
            // drops A's s1 result.
            if (stopSearch.get() || searchParameters != currentSearch) {
                break;
            }
            
            // Disabled servers are skipped and get no row.
            if (server.isEnabled()) {
                searchServer(server, searchParameters);
            }
        }
    }
    
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper;
     * the search sends its progress and results here instead of touching the views itself.
     */
    private final Handler handler = new Handler()
    {
		@Override
        public void handleMessage(Message msg) 
        {
            if (msg.what == PROGRESS_SET_MESSAGE) {
            	if (progressDialog != null) {
            		progressDialog.setMessage((String) msg.obj);
            	}
            }
            else if (msg.what == RESULT_MESSAGE) {
                SearchResult result = (SearchResult) msg.obj;
                
                // Stale results from an older search are discarded by identity comparison.
                if (result.searchParameters == currentSearch) {
                    searchResults.add(result);
                    
                    refreshListview();
                }
            }
        }
    };

    /**
     * Indeterminate spinner; cancelling it, for example with Back, sets stopSearch so the task
     * ends after its current server.
     */
    protected Dialog createProgressAlert()
    {
        progressDialog = new ProgressDialog(this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        progressDialog.setIndeterminate(true);
        
        progressDialog.setOnCancelListener(dialog -> stopSearch.set(true));
        
        progressDialog.show();
        
        return progressDialog;
    }
    
    private class SearchResultListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position)
        {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in searchResults, which the click and context-menu handlers
            // use as the index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            
            // Recycled rows are reused, so every field below is set on each call.
            if (convertView == null)
            {
                view = inflater.inflate(R.layout.search_certificates_result_row, parent, false);
            }
            else {
                view = convertView;
            }

            SearchResult searchResult = (SearchResult) getItem(position);

            // The status icon's enabled state shows whether this server's query succeeded.
            view.findViewById(R.id.searchCertificatesResultStatusIcon).setEnabled(!searchResult.isError());

            TextView name = view.findViewById(R.id.searchCertificatesResultName);

            name.setText(searchResult.getName());

            TextView count = view.findViewById(R.id.searchCertificatesResultCount);

            count.setText(Integer.toString(CollectionUtils.getSize(searchResult.getCertificates())));

            TextView errorMessage = view.findViewById(R.id.searchCertificatesResultErrorMessage);

            errorMessage.setVisibility(searchResult.isError() ? View.VISIBLE : View.GONE);

            // Set even when hidden, so a recycled row doesn't keep a previous row's error text.
            errorMessage.setText(searchResult.getErrorMessage());

            return view;
        }

    }
}
