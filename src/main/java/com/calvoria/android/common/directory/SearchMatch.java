/*
 * Kinds of matching a directory search can use: equality, approximate, substring.
 */
package com.calvoria.android.common.directory;

public enum SearchMatch {
    EQUALITY, APPROXIMATE, SUBSTRING;
}
