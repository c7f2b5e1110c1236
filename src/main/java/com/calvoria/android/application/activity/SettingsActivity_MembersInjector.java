/*
 * Fills the two injected fields of a SettingsActivity from providers. injectMembers fetches a
 * LayoutInflater and a LogManager and hands each to a static setter that writes the field
 * directly, so those fields must stay non-private and in the same package.
 */
package com.calvoria.android.application.activity;

import android.view.LayoutInflater;

import com.calvoria.android.common.logging.LogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<LogManager> logManagerProvider;

  public SettingsActivity_MembersInjector(Provider<LayoutInflater> inflaterProvider,
      Provider<LogManager> logManagerProvider) {
    this.inflaterProvider = inflaterProvider;
    this.logManagerProvider = logManagerProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<LayoutInflater> inflaterProvider, Provider<LogManager> logManagerProvider) {
    return new SettingsActivity_MembersInjector(inflaterProvider, logManagerProvider);
  }

  /**
   * Calls get on each provider once per injection, the inflater first and then the log manager.
   */
  @Override
  public void injectMembers(SettingsActivity instance) {
    injectInflater(instance, inflaterProvider.get());
    injectLogManager(instance, logManagerProvider.get());
  }

  public static void injectInflater(SettingsActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }

  public static void injectLogManager(SettingsActivity instance, LogManager logManager) {
    instance.logManager = logManager;
  }
}
