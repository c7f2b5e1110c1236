package com.calvoria.android.common;

public class CalvoriaCommonConst 
{
	/**
	 * Prefix for intent extra keys, so they do not clash with keys from other packages.
	 */
	public static final String BASE = "com.calvoria.android.common.";
	
	/*
	 * Key used to put the MimeMessage in the Intent extra.
	 */
	public static final String COMPOSE_WITH_MIMEMESSAGE = BASE + "composeWithMimeMessage";	
}
