/*
 * Base for list screens. It applies the same action bar logo setup as BaseActivity and looks up
 * the list view R.id.list once in onCreate. It also keeps the adapter it was given, so
 * getListAdapter returns the same object the ListView displays.
 */
package com.calvoria.android.application.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvoria.android.application.R;

public class BaseListActivity extends AppCompatActivity 
{
    protected ListView listView;
    /**
     * Kept next to the ListView so callers get the BaseAdapter type back without casting.
     */
    private BaseAdapter adapter; 
 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            /*
             * Set a different logo
             */
            actionBar.setLogo(R.drawable.actionbar_icon);
            /*
             * We need this to show the logo...
             */        
            actionBar.setDisplayUseLogoEnabled(true);
        }
        
        // Resolved once here; setListAdapter, setOnItemClickListener, getListView and setSelection
        // all delegate to this reference.
        listView = findViewById(R.id.list);
    }

    public void setListAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        listView.setOnItemClickListener(listener);
    }
    
    ListView getListView()
    {
        return listView;
    }

    BaseAdapter getListAdapter()
    {
        return adapter;
    }

    void setSelection(int position) 
    {
        listView.setSelection(position);
    }
}
