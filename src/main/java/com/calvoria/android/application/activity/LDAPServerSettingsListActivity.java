/*
 * Lists every stored LDAP server record and opens LDAPServerSettingsActivity to add, view or edit
 * one. onCreate loads the records into the items list, which the inner adapter reads by position,
 * and restores a pending delete by name. Tapping a row opens VIEW, the context menu offers edit
 * and delete, and the options menu offers add. All three open the editor with one request code, so
 * onActivityResult reloads the list whenever it returns. A delete goes through a confirmation
 * dialog, with toDelete carrying the chosen record from the menu to the dialog's OK button.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.common.directory.DirectoryException;
import com.calvoria.android.common.directory.LDAPServerSettings;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPServerSettingsListActivity extends Hilt_LDAPServerSettingsListActivity
{
    private static final Logger logger = LoggerFactory.getLogger(LDAPServerSettingsListActivity.class);

    /**
     * Used by the adapter to inflate each new row.
     */
    @Inject
    LayoutInflater inflater;
    @Inject
    LDAPServerSettingsManager settingsManager;

    private static final int DELETE_SERVER_CONFIRMATION_DIALOG = 0;

    /**
     * Snapshot from the manager, replaced on each successful load; the adapter, the row click and
     * the context menu all index it by list position.
     */
    private List<LDAPServerSettings> items;
    /**
     * Record picked for deletion while the confirmation dialog is open; onSaveInstanceState keeps
     * its name across recreation.
     */
    private LDAPServerSettings toDelete;

    /**
     * Shared by add, edit and view, so any return from the editor triggers a reload.
     */
    private static final int ADD_OR_EDIT_SERVER_REQUEST_CODE = 0;

    /**
     * Reads the outer items field on every call instead of holding a copy, so once reload has
     * replaced the list, notifyDataSetChanged is enough to show it.
     */
    private class ServerListAdapter extends BaseAdapter 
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
    		// The position doubles as the id, so ids do not follow a record when the list order
    		// changes.
    		return position;
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
	    {
    		View view;
	      
    		// Reuses convertView when the list passes one and inflates a row only otherwise.
    		if (convertView == null) {
	    		view = inflater.inflate(R.layout.ldap_server_settings_list_row, parent, false);
	    	}
	    	else {
	    		view = convertView;
	    	}
	    	
	    	LDAPServerSettings serverSettings = (LDAPServerSettings) getItem(position);

	    	ImageView imageView = (ImageView) view.findViewById(R.id.ldapServerSettingsListSelected);	    	
	    	imageView.setEnabled(serverSettings.isEnabled());
	    	
	    	TextView name = (TextView) view.findViewById(R.id.ldapServerSettingsListName);
	    	name.setText(serverSettings.getName());

	    	TextView server = (TextView) view.findViewById(R.id.ldapServerSettingsListServer);
	    	// Shown as host:port, e.g. host "dir" with port 636 gives "dir:636".
	    	server.setText(serverSettings.getHost() + ":" + serverSettings.getPort());
	    	
    		return view;
	    }
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.ldap_server_settings_list);    	
    	super.onCreate(savedInstanceState);

    	// Lets a long press on a row open the context menu built in onCreateContextMenu.
    	registerForContextMenu(getListView());

    	try {
    	    loadItems();

    	    // After recreation the pending delete is matched by name against the freshly loaded
    	    // list; if no record has that name, toDelete stays null and a confirmed delete does
    	    // nothing.
    	    if (savedInstanceState != null) {
    	        String toDeleteName = savedInstanceState.getString(TO_DELETE_NAME_KEY);
    	        if (toDeleteName != null) {
    	            // The loop keeps going after a match, so if two records share the name, the
    	            // last one is used.
    	            for (LDAPServerSettings settings : items) {
    	                if (toDeleteName.equals(settings.getName())) {
    	                    toDelete = settings;
    	                }
    	            }
    	        }
    	    }
    		
    	    setListAdapter(new ServerListAdapter());
			
			setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
				    LDAPServerSettings settings = items.get(position);
				
				    if (settings != null) {
				        viewServer(settings);
				    }
				}
				
            });
    	}
        catch (Exception e) {
            logger.error("Error", e);
            Toast.makeText(
                    LDAPServerSettingsListActivity.this, 
                    getString(R.string.general_error, e.getMessage()), 
                    Toast.LENGTH_LONG).show();    		    		
        }
    }
    
    private static final String TO_DELETE_NAME_KEY = "toDeleteName";

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (toDelete != null) {
            outState.putString(TO_DELETE_NAME_KEY, toDelete.getName());
        }
    }

    /**
     * Throws instead of catching, so onCreate can show the failure and reload can log it; on
     * failure items keeps its previous value.
     */
    private void loadItems() throws DirectoryException	    
	{
        items = settingsManager.getAllServerSettings();	    	
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
		
    	inflater.inflate(R.menu.ldap_server_settings_list_view_menu, menu);

    	return true;
    }
    
	@Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	MenuInflater inflater = getMenuInflater();
    	
    	inflater.inflate(R.menu.ldap_server_settings_list_view_context_menu, menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (item.getItemId() == R.id.ldap_server_settings_list_view_menu_add) 
    	{
    		addServer();
    		
    		return true;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }	
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
    {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// info.position indexes items directly, so the adapter and items must describe the same
		// list.
		LDAPServerSettings serverSettings = items.get(info.position);
		
		int itemId = item.getItemId();
		
		if (itemId == R.id.ldap_server_settings_list_view_context_menu_edit)
		{
			editServer(serverSettings);	    		
			return true;
		}
		
		if (itemId == R.id.ldap_server_settings_list_view_context_menu_delete)
		{    	
			deleteServer(serverSettings);
			return true;
		}
		
	    return super.onContextItemSelected(item);
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode)
    	{
    	// The result code is ignored: the list reloads after every return, including a cancel or a
    	// VIEW screen closed with back.
    	case ADD_OR_EDIT_SERVER_REQUEST_CODE: reload(); break;
    	}
    }    
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
    	
        switch(id)
        {
        // showDialog builds this once and reuses it; the OK handler reads toDelete when clicked,
        // so a reused dialog acts on the latest chosen record.
        case DELETE_SERVER_CONFIRMATION_DIALOG: dialog = createConfirmDeleteDialog(); break;
        }
        
        return dialog;
    }	

    /**
     * Load errors are only logged; the list is still refreshed and then shows the previous items.
     */
    private void reload()
    {
        try {
            loadItems();
        }
        catch (DirectoryException e) {
            logger.error("Error loading items", e);
        }
    	
    	notifyListChanged();    	
    }
    
    private void notifyListChanged() 
    {
    	// items is only null when every load so far failed. If the first load failed, no
    	// adapter is set yet, so one is set once items are available.
    	if (items != null) {
    	    if (getListAdapter() == null) {
    	        setListAdapter(new ServerListAdapter());
    	    }
    	    else {
    	        // Data changed so update the listview
    	        getListAdapter().notifyDataSetChanged();
    	    }
    	}
    }
    
    private Dialog createConfirmDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.ldap_server_settings_list_confirm_delete_title);
        builder.setMessage(R.string.ldap_server_settings_list_confirm_delete)
               .setPositiveButton(R.string.ldap_server_settings_list_confirm_delete_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Cancel needs no handler body, because closing the dialog is all it does;
                       // toDelete stays set either way.
                       deleteServer();
                   }
               })
               .setNegativeButton(R.string.ldap_server_settings_list_confirm_delete_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        
        return builder.create();    	
    }
    
    private void addServer()
    {
        Intent intent = new Intent(this, LDAPServerSettingsActivity.class);
        intent.putExtra(LDAPServerSettingsActivity.MODE_EXTRA, 
        		LDAPServerSettingsActivity.Mode.ADD.name());

        startActivityForResult(intent, ADD_OR_EDIT_SERVER_REQUEST_CODE);
    }

    private void editServer(LDAPServerSettings settings)
    {
        if (settings != null)
        {
            Intent intent = new Intent(this, LDAPServerSettingsActivity.class);
            intent.putExtra(LDAPServerSettingsActivity.MODE_EXTRA, 
            		LDAPServerSettingsActivity.Mode.EDIT.name());
            intent.putExtra(LDAPServerSettingsActivity.NAME_EXTRA, settings.getName());
            
            startActivityForResult(intent, ADD_OR_EDIT_SERVER_REQUEST_CODE);
        }
    }
    
    private void viewServer(LDAPServerSettings settings)
    {
        if (settings != null)
        {
            Intent intent = new Intent(this, LDAPServerSettingsActivity.class);
            intent.putExtra(LDAPServerSettingsActivity.MODE_EXTRA, 
            		LDAPServerSettingsActivity.Mode.VIEW.name());
            intent.putExtra(LDAPServerSettingsActivity.NAME_EXTRA, settings.getName());
            
            startActivityForResult(intent, ADD_OR_EDIT_SERVER_REQUEST_CODE);
        }
    }
    
    /**
     * Only remembers the record and asks for confirmation; the delete itself runs from the
     * dialog's OK button.
     */
    private void deleteServer(LDAPServerSettings settings)
    {
        if (settings != null)
        {
            toDelete = settings;
            showDialog(DELETE_SERVER_CONFIRMATION_DIALOG);
        }        
    }
    
    /**
     * Deletes by name and then reloads; a DirectoryException is only logged, and the list is not
     * reloaded then.
     */
    private void deleteServer()
    {
        if (toDelete != null)
        {
            try {
                settingsManager.deleteServerSettings(toDelete.getName());
                reload();
            }
            catch (DirectoryException e) {
                logger.error("Error deleting server", e);
            }
        }
    }
}
