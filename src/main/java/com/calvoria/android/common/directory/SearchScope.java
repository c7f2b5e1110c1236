package com.calvoria.android.common.directory;

/**
 * 
 * The scope of a search. There are four scopes: object (just the top node),
 * one level (top node and children), subtree (top node and all descendants),
 * and subordinate subtree (all descendants but not the top node).
 *
 */
public enum SearchScope 
{
    /* 
     * Search the named object only.
     */
    BASE,

    /**
     * Search the single-level children immediately below the named object. 
     * The object itself is not included in the search.
     */
    ONE,

    /**
     * Search the named object and all of its descendants.
     */
    SUB,
    
    /**
     * Search all the descendants but not the object itself.
     */
    SUBORDINATE_SUBTREE;
}
