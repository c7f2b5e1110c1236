/*
 * Contract for searching contacts by email and reading a name and an address from the current row
 * of the returned cursor.
 */
package com.calvoria.android.common.contacts;

import android.database.Cursor;

public interface ContactsManager
{
    public Cursor searchContacts(String searchString);
    public String getEmail(Cursor cursor);
    public String getName(Cursor cursor);
}
