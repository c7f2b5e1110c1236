/*
 * Checked exception with the four standard constructors for an optional message and cause; its
 * code adds nothing beyond Exception.
 */
package com.calvoria.android.common.util;

public class FinishActivityException extends Exception 
{
	private static final long serialVersionUID = 5443851437529695935L;

	public FinishActivityException() 
	{
		super();
	}

	public FinishActivityException(String message) 
	{
		super(message);
	}

	public FinishActivityException(Throwable cause) 
	{
		super(cause);
	}

	public FinishActivityException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
