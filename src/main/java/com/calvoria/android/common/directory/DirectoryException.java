/*
 * Checked exception for directory search failures, carrying a message, a cause or both;
 * LDAPDirectorySearcher wraps LDAP, TLS and certificate parsing errors in it.
 */
package com.calvoria.android.common.directory;

public class DirectoryException extends Exception
{
  private static final long serialVersionUID = 290689022064574566L;

  public DirectoryException(String message) 
  {
  	super(message);
  }
  
  public DirectoryException(Throwable t) 
  {
  	super(t);
  }
  
  public DirectoryException(String message, Throwable t) 
  {
  	super(message, t);
  }
}
