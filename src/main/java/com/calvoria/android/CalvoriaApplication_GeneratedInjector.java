/*
 * Declares the one injection method that SingletonC gains by implementing this interface, used to
 * fill CalvoriaApplication's @Inject fields.
 */
package com.calvoria.android;

public interface CalvoriaApplication_GeneratedInjector {
  void injectCalvoriaApplication(CalvoriaApplication calvoriaApplication);
}
