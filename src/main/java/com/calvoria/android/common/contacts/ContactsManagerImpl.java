/*
 * Searches the device's contacts by email through the platform contacts provider, then reads the
 * display name and address back from the resulting cursor. searchContacts builds a filter URI and
 * runs a query with a fixed column projection and sort order. getName and getEmail read the
 * cursor's current row by column position, so they depend on the index constants matching that
 * projection.
 */
package com.calvoria.android.common.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;

import mitm.common.util.Check;

import org.apache.commons.lang.StringUtils;

public class ContactsManagerImpl implements ContactsManager
{
    /**
     * Rows are ordered by how often the contact was reached, most first, then by display name
     * using the locale's collation, with the row id as a final tie-break so equal rows keep a
     * fixed order.
     */
    private static final String SORT_ORDER = CommonDataKinds.Email.TIMES_CONTACTED + " DESC, " +
            Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC, " +
            CommonDataKinds.Email._ID; 
    
    /**
     * DISPLAY_NAME_INDEX and DATA_INDEX rely on this column order; inserting or reordering an
     * entry changes which value each getter returns.
     */
    private static final String[] PROJECTION = 
        {
            Email._ID, 
            Email.DISPLAY_NAME,
            Email.ADDRESS,
            Email.CONTACT_ID
        };
    
    /**
     * Positions within PROJECTION: 1 is Email.DISPLAY_NAME and 2 is Email.ADDRESS.
     */
    private static final int DISPLAY_NAME_INDEX = 1;
    private static final int DATA_INDEX = 2;
    
    private final ContentResolver contentResolver;
    
    public ContactsManagerImpl(ContentResolver contentResolver) {
        Check.notNull(contentResolver, "contentResolver");
        this.contentResolver = contentResolver;
    }
    
    @Override
    public Cursor searchContacts(String searchString)
    {
        // A null search string becomes an empty one, and Uri.encode escapes it as a single path
        // segment, so "ann smith" is appended as ann%20smith rather than breaking the path.
        Uri uri = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(
                StringUtils.defaultString(searchString)));

        // ContentResolver.query may return null, for example when the provider cannot be reached,
        // so callers must check for it before moving the cursor.
        return contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);        
    }

    @Override
    public String getEmail(Cursor cursor)
    {
        Check.notNull(cursor, "cursor");
        
        // Reads the current row, so the cursor must already be positioned on a valid row.
        return cursor.getString(DATA_INDEX);
    }

    @Override
    public String getName(Cursor cursor)
    {
        Check.notNull(cursor, "cursor");
        
        return cursor.getString(DISPLAY_NAME_INDEX);
    } 
}
