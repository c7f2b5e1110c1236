package com.calvoria.android.common.properties;

/**
 * Some well known category names.
 *
 */
public interface NamedBlobCategories 
{
    /**
     * Category for CRL Store
     */
    public final static String CRL_STORE_CATEGORY = "crlStore";
}
