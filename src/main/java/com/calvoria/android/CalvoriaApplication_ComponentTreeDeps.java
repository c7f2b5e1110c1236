/*
 * Declares an empty public final class with no members or annotations.
 */
package com.calvoria.android;

public final class CalvoriaApplication_ComponentTreeDeps {
}
