package com.calvoria.android.common.util;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

public class EmailAddressValidator implements AutoCompleteTextView.Validator
{
	/*
	 *The text is valid if it contains at least one RFC 822 token.
	 */
	@Override
	public boolean isValid(CharSequence text) 
	{
		Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
		
		// Empty text yields no tokens and is invalid.
		return tokens.length > 0;
	}

	/**
	 * Text that failed isValid is replaced by an empty string.
	 */
	@Override
	public CharSequence fixText(CharSequence text) 
	{
		/*
		 *Don't allow invalid text 
		 */
		return "";
	}
}
