/*
 * Adapts a contacts cursor for an auto-complete list. Each row shows a contact's name and email,
 * and a chosen row is turned into address text, optionally with the name as the personal part.
 * ContactsManager extracts the name and email from each row and also runs the filter queries on
 * the background thread.
 */
package com.calvoria.android.common.util;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.common.contacts.ContactsManager;

import mitm.common.mail.EmailAddressUtils;
import mitm.common.util.Check;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;

public class EmailResourceCursorAdapter extends ResourceCursorAdapter 
{
	private final ContactsManager contactsManager;
	
	/**
	 * When false, or when the name equals the email, convertToString returns only the address.
	 */
	private boolean addPersonal = true;
	
	public EmailResourceCursorAdapter(Context context, ContactsManager contactsManager) 
	{
		super(context, R.layout.email_resources_cursor_adapter, null);
		
		Check.notNull(contactsManager, "contactsManager");
		
		this.contactsManager = contactsManager;
	}
	
	public boolean isAddPersonal() {
		return addPersonal;
	}

	public void setAddPersonal(boolean addPersonal) {
		this.addPersonal = addPersonal;
	}

	@Override
    public void bindView(View view, Context context, Cursor cursor) 
	{
		TextView nameView = (TextView)view.findViewById(R.id.EmailResourceCursorAdapterName);
		TextView emailView = (TextView)view.findViewById(R.id.EmailResourceCursorAdapterEmail);   
		
        nameView.setText(contactsManager.getName(cursor));
        emailView.setText(contactsManager.getEmail(cursor));
    }
	
	@Override 
	public final String convertToString(Cursor cursor)
	{
		String name = StringUtils.trimToNull(contactsManager.getName(cursor));
		String email = StringUtils.trimToNull(contactsManager.getEmail(cursor));
		
		// A contact without a non-blank email converts to empty text rather than to a bare name.
		if (email == null) {
			return "";
		}
		
		boolean addPersonal = this.addPersonal && !StringUtils.equals(name, email); 
		
		// The quoted form is used in both branches, with or without the personal name.
		String localPart = EmailAddressUtils.quoteLocalPart(email);
		
		StrBuilder sb = new StrBuilder();

		if (addPersonal)
		{
			// A name containing a comma is quoted so the comma is not read as an address
			// separator: Doe, Jane becomes "Doe, Jane" followed by the bracketed address.
			if (StringUtils.contains(name, ',')) {
				sb.append('"').append(name).append('"');
			}
			else {
				sb.append(name);
		    }
			
			sb.append(" <").append(localPart).append(">");
		}
		else {
			sb.append(localPart);
		}
		
		return sb.toString();
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence str) 
	{
		// ObjectUtils.toString turns a null constraint into an empty string before the search.
		Cursor resultList = contactsManager.searchContacts(ObjectUtils.toString(str));
		
		/*
		 *We touch the cursor to execute the query. 
		 */
		resultList.getCount();
		
		return resultList;
	}
}
