/*
 * Memberless checked throwable, caught with send failures to trigger reauthorization.
 */
package com.calvoria.android.application.oauth;

public class InvalidGrantException extends Throwable {
}
