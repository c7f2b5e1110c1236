package com.calvoria.android.application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation that is used to create a binding to bind a store from the 
 * keystore directory
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface RootStoreMarker 
{
    // Kept at runtime for fields, parameters and methods; NAME is the store this marker binds.
    public static final String NAME = "roots";
}
