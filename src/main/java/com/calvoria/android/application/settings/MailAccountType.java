package com.calvoria.android.application.settings;

/**
 * The mail account type. Can either be GMail, Office365 or OTHER.
 */
public enum MailAccountType 
{
	GMAIL,
	OFFICE365,
	/**
	 * Any provider other than the two above.
	 */
	OTHER
}
