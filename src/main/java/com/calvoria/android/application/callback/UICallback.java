package com.calvoria.android.application.callback;

/**
 * Hooks that let a background task report its start, its end and text to the UI.
 */
public interface UICallback
{
	/*
	 * Called before starting the task
	 */
	void start();
	
	/*
	 * Called after task has been executed
	 */
	void finish();
	
	/*
	 * Can be used to show text (e.g. an exception message) in the UI
	 */
	void showText(String title, String text);
}
