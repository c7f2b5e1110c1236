package com.calvoria.android.application;

/**
 * Anntotation used to mark a binding.
 * 
 *
 */
public @interface BindingAnnotation {

}
