/*
 * Shows the certificate trust list entries as a list where each row shows a thumbprint and its
 * status. From the list the user can add entries through another activity, delete an entry after a
 * confirmation dialog, and open the matching certificate. loadItems reads the entries from ctl
 * into items inside a transaction, and the adapter renders items by position. On each resume a
 * background task looks up every thumbprint in keyAndCertStore and fills certificatesAvailable. It
 * sends messages to handler so that list refreshes and the progress spinner change on the UI
 * thread. Only entries found in the store are underlined and can be opened.
 */
package com.calvoria.android.application.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CTLViewActivity extends Hilt_CTLViewActivity 
{
    private static final Logger logger = LoggerFactory.getLogger(CTLViewActivity.class);
    
    /**
     * Request code for the add-entry screen; onActivityResult checks it to know that a result came
     * from addCTLEntry.
     */
    private static final int ADD_CTL_ENTRY_REQUEST_CODE = 0;
    
    /**
     * Message codes handled by handler; showProgress and the resolve task send them so that view
     * changes happen on the handler's thread.
     */
    private static final int UPDATE_LIST_MSG = 0;
    private static final int SHOW_PROGRESS_MSG = 1;
    private static final int HIDE_PROGRESS_MSG = 2;

    /**
     * Dialog id passed to showDialog in onDeleteCTLClicked and matched in onCreateDialog.
     */
    private static final int DELETE_CTL_DIALOG = 0;
    
    /**
     * The list that will contain the CTL items
     */
    private List<? extends CTLEntry> items;
    
    /**
     * Inflates new list rows in CTLEntryListAdapter.getView.
     */
    @Inject
    LayoutInflater inflater;
    
    /**
     * Source of the listed entries and target of deletes.
     */
    @Inject
    CTL ctl;
    
    /**
     * Queried by thumbprint in the resolve task to decide which entries have a stored certificate.
     */
    @Inject
    KeyAndCertStore keyAndCertStore;

    /**
     * Wraps the read in loadItems in a transaction.
     */
    @Inject
    TransactionManager transactionManager;
    
    /**
     * Runs the resolve certificate job in a separate thread.
     */
    private ResolveCertificateUpdateTask resolveCertificateUpdateTask;
    
    /**
     * Contains the thumbprints of the total lookup list for which a certificate is available
     */
    private Set<String> certificatesAvailable;
    
    /**
     * The selected item to delete
     */
    private CTLEntry toDelete;
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. Messages sent from the resolve task's thread are therefore handled
     * there, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message message) 
        {
            if (message.what == UPDATE_LIST_MSG) {
                // Redraws the rows so that newly found certificates show underlined.
                refreshListview();
            }
            else if (message.what == SHOW_PROGRESS_MSG) {
                setProgressBarIndeterminateVisibility(true);
            }
            else if (message.what == HIDE_PROGRESS_MSG) {
                setProgressBarIndeterminateVisibility(false);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added; it enables the spinner that the progress messages toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.ctl_view);
        
        super.onCreate(savedInstanceState);
        
        // The entry whose delete confirmation was showing when the screen was recreated.
        toDelete = (CTLEntry) getLastCustomNonConfigurationInstance();
        
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // items must be set before the adapter is attached, since getCount reads items.size().
        loadItems();
        
        setListAdapter(new CTLEntryListAdapter());
        
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // Ids are positions (see getItemId), so the id maps straight back into items.
                CTLEntry entry = getCTLEntryFromId(id);
                
                if (entry == null) {
                    return;
                }
                
                // Does nothing unless the resolve task has found a stored certificate for this
                // thumbprint.
                openCertificate(entry);
            }
        });
        
        // Shown in place of the list when items is empty, for example when loadItems fell back to
        // an empty list.
        getListView().setEmptyView(findViewById(R.id.ctlViewEmptyListView));
    }

    /**
     * Called when the activity becomes visible
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // A fresh task on each resume rechecks every entry, including entries added by
        // onAddCTLEntry, which runs before onResume; onPause told the previous task to stop.
        resolveCertificateUpdateTask = new ResolveCertificateUpdateTask();
        resolveCertificateUpdateTask.execute();       
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Only sets a flag. The task finishes its current lookup and leaves the loop before the
        // next entry, so it can still send one more refresh message.
        resolveCertificateUpdateTask.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.ctl_view_menu, menu);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if (item.getItemId() == R.id.ctl_view_menu_add_entry) {
            addCTLEntry();
            return (true);
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The OK button deletes whatever toDelete holds when it is pressed, not when the dialog was
     * built, so a reused dialog acts on the latest selection.
     */
    private Dialog createConfirmDeleteDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.ctl_view_confirm_delete_title);

        builder.setMessage(R.string.ctl_view_confirm_delete)
               .setPositiveButton(R.string.ctl_view_confirm_delete_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       deleteCTL();
                   }
               })
               .setNegativeButton(R.string.ctl_view_confirm_delete_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       /*
                        * Do nothing
                        */
                   }
               });
        
        return builder.create();
    }
    
    /**
     * Turns an adapter id back into an entry. It logs a warning and returns null when the id is
     * outside items or the slot is null, so callers can simply return. With three items, id 2
     * gives the last entry and id 3 gives null.
     */
    private CTLEntry getCTLEntryFromId(long id)
    {
        // The cast loses nothing, because getItemId only ever returns an int position.
        int position = (int) id;
        
        if ((position < 0) || (position >= items.size())) {
            logger.warn("id is  out of bounds");
            return null;
        }
        
        CTLEntry entry = (CTLEntry) items.get(position);
                
        if (entry == null) {
            logger.warn("entry is null");
            return null;
        }
        
        return entry;      
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, view, menuInfo);
    
        getMenuInflater().inflate(R.menu.ctl_view_context_menu, menu);
        
        // menuInfo comes from the ListView registered in onCreate, so it is an
        // AdapterContextMenuInfo.
        CTLEntry entry = getCTLEntryFromId(((AdapterView.AdapterContextMenuInfo)menuInfo).id);

        if (entry == null) {
            return;
        }
        
        MenuItem openCertificateMenuItem = menu.findItem(R.id.ctl_view_menu_open_certificate); 
    
        // Disabled until the resolve task has created certificatesAvailable and found this
        // thumbprint in the store.
        openCertificateMenuItem.setEnabled(
                certificatesAvailable != null && 
                certificatesAvailable.contains(entry.getThumbprint())
         );
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        CTLEntry entry = getCTLEntryFromId(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id);
        
        if (entry == null) {
            // Returning false leaves the selection for other handlers.
            return false;
        }
        
        int menuItemId = item.getItemId();
        
        if (menuItemId == R.id.ctl_view_menu_delete) {
            onDeleteCTLClicked(entry);
            return true;
        }
        else if (menuItemId == R.id.ctl_view_menu_open_certificate) {
             openCertificate(entry);
             return true;

        }
        // Items this screen does not handle go to the base class.
        return super.onContextItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == ADD_CTL_ENTRY_REQUEST_CODE) {
            onAddCTLEntry(resultCode);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Survives a configuration change so that the restored delete dialog still has its target;
        // onCreate reads it back.
        return toDelete;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DELETE_CTL_DIALOG:
            return createConfirmDeleteDialog();
        }
        // Any other id yields no dialog.
        return null;
    }
    
    private void refreshListview() 
    {
        // Guards against calls made before loadItems has set items.
        if (items != null) {
            ((CTLEntryListAdapter) getListAdapter()).notifyDataSetChanged();  
        }
    }

    private void addCTLEntry() {
        Intent intent = AddCTLEntryActivity.createAddCTLEntryActivityIntent(this, null);
        
        startActivityForResult(intent, ADD_CTL_ENTRY_REQUEST_CODE);
    }
    
    /**
     * Reloads only when the add screen reports RESULT_OK, so a cancelled add leaves the list as it
     * was. The new entry gets its underline when the resolve task reruns on the following
     * onResume.
     */
    private void onAddCTLEntry(int resultCode) 
    {
        if (resultCode == RESULT_OK) {
            loadItems();
            refreshListview();
        }
    }
    
    private void onDeleteCTLClicked(CTLEntry entry)
    {
        if (entry == null) {
            return;
        }

        // Kept in a field because the dialog's OK handler and a configuration change both need it
        // after this method returns.
        toDelete = entry;
        
        showDialog(DELETE_CTL_DIALOG);
    }
    
    /*
     * Called then the user has confirmed the deletion
     */
    private void deleteCTL() 
    {
        if (toDelete == null) {
            return;
        }

        try {
            // If this throws, the error is logged and the list is not reloaded, so the entry stays
            // shown.
            ctl.deleteEntry(toDelete);

            loadItems();
            refreshListview();
        }
        catch(Exception e) {
            logger.error("Error deleting CTL entry", e);
        }
    }
    
    /**
     * Opens details only for entries whose thumbprint the resolve task found; any other entry, or
     * a null one, is ignored without feedback.
     */
    private void openCertificate(CTLEntry entry)
    {
        if (entry == null) {
            return;
        }

        String thumbprint = entry.getThumbprint();
        
        if (certificatesAvailable != null && certificatesAvailable.contains(thumbprint)) {
            openCertificate(thumbprint);
        }       
    }
    
    /**
     * Calls getEntries with both arguments null inside a transaction. On SQLException the error is
     * logged and items keeps its previous list. On the first load that list is null, so it becomes
     * an empty list.
     */
    private void loadItems() 
    {
        try {
            transactionManager.callInTransaction(new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    items = ctl.getEntries(null, null);
                    
                    return null;
                }
            });
        }
        catch (SQLException e) {
            logger.error("Error loading items", e);
        }
        
        if (items == null) {
            // Just use an empty list
            items = Collections.emptyList();
        }
        
        // because ResolveCertificateUpdateTask is also using items a lock 
        // is needed to protect the item. When using a synchronizedList and an iterator
        // the iterator MUST still synchronize on the list. 
        items = Collections.synchronizedList(items);     
    }
    
    /**
     * The extras name the entry to show and the store to look in; the key strings must stay in
     * step with what the receiving activity reads.
     */
    private void openCertificate(String thumbprint)
    {
        Intent intent = new Intent(this, CertificateDetailsActivity.class);

        intent.putExtra("thumbprint", thumbprint);
        intent.putExtra("store", CertificateStore.CERTIFICATE);
        
        startActivity(intent);
    }

    /**
     * Every method reads the current items field, so replacing items and calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class CTLEntryListAdapter extends BaseAdapter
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
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view;
            
            if (convertView == null) {
                // No recycled view so create a new one
                view = inflater.inflate(R.layout.ctl_view_row, parent, false);
            }
            else {
                // A recycled view so update the view
                view = convertView;
            }
            
            CTLEntry item = (CTLEntry) getItem(position);

            TextView thumbprintTextView = (TextView) view.findViewById(R.id.ctlViewThumbprint);
            
            String thumbprintStr = item.getThumbprint();
            
            // Setting plain text also drops any underline left on a recycled view.
            thumbprintTextView.setText(thumbprintStr);
            
            /*
             * Hide all status groups first because the view may be recycled
             */
            view.findViewById(R.id.ctlViewWhitelistedGroup).setVisibility(TextView.GONE);
            view.findViewById(R.id.ctlViewBlacklistedGroup).setVisibility(TextView.GONE);
            view.findViewById(R.id.ctlViewAllowExpiredGroup).setVisibility(TextView.GONE);
            view.findViewById(R.id.ctlViewNotAllowExpiredGroup).setVisibility(TextView.GONE);

            // Blacklisted rows show only their own group, and whitelisted rows also show one of
            // the two expiry groups. Any other status shows none.
            if (item.getStatus() == CTLEntryStatus.BLACKLISTED) {
                view.findViewById(R.id.ctlViewBlacklistedGroup).setVisibility(TextView.VISIBLE);
            }

            if (item.getStatus() == CTLEntryStatus.WHITELISTED) {
                view.findViewById(R.id.ctlViewWhitelistedGroup).setVisibility(TextView.VISIBLE);
                
                if (item.isAllowExpired()) {
                    view.findViewById(R.id.ctlViewAllowExpiredGroup).setVisibility(ImageView.VISIBLE);
                }
                else {
                    view.findViewById(R.id.ctlViewNotAllowExpiredGroup).setVisibility(ImageView.VISIBLE);
                }
            }   
            
            // Underlined only when a certificate is known, which matches the rows that
            // openCertificate acts on.
            if (certificatesAvailable != null && certificatesAvailable.contains(thumbprintStr)) {
                CharSequence text = thumbprintTextView.getText();
                SpannableString spannableString = new SpannableString(text); 
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                thumbprintTextView.setText(spannableString);
            }
            
            return view;
        }
    }
    
    /**
     * Can be called from any thread, since it only sends a message to handler.
     */
    private void showProgress(boolean show)
    {
        Message.obtain(handler, show ? SHOW_PROGRESS_MSG : HIDE_PROGRESS_MSG).sendToTarget();
    }
    
    /**
     * Runs resolve of the certificate based on the thumbprint 
     */
    private class ResolveCertificateUpdateTask extends SafeAsyncTask<Void>
    {
        /**
         * Set from the UI thread by stop and read by the worker, so an AtomicBoolean makes the
         * write visible across threads.
         */
        private AtomicBoolean stop = new AtomicBoolean();
        
        @Override
        public Void call() throws Exception 
        {
            showProgress(true);
            
            List<? extends CTLEntry> localItemsCopy;
            
            synchronized (items) 
            {
                // Don't hold the lock too long so don't get an iterator but make a copy
                localItemsCopy = new LinkedList<>(items);
            }
            
            // A new empty set on each run, so the set starts from nothing and thumbprints of
            // deleted entries drop out.
            certificatesAvailable = Collections.synchronizedSet(new HashSet<String>());
            
            // For example, five entries of which two are in the store give two UPDATE_LIST_MSG
            // messages and two list refreshes.
            for (CTLEntry item : localItemsCopy)
            {
                // Checked before each lookup, so stop takes effect between entries.
                if (stop.get()) {
                    break;
                }
                
                String thumbprint = item.getThumbprint();
                
                if (keyAndCertStore.getByThumbprint(thumbprint) != null) {
                    certificatesAvailable.add(thumbprint);

                    // update the UI
                    Message.obtain(handler, UPDATE_LIST_MSG).sendToTarget();
                }
            }
            
            return null;
        }

        public void stop() {
            stop.set(true);
        }
        
        @Override
        protected void onException(Exception e) {
            logger.error("Error in ResolveCertificateUpdateTask", e);
        }

        @Override
        protected void onFinally() {
            // Pairs with showProgress(true) at the start of call to hide the spinner again.
            showProgress(false);
        }
    }
}
