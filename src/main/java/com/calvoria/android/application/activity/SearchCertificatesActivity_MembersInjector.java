package com.calvoria.android.application.activity;

import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Named;
import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SearchCertificatesActivity_MembersInjector implements MembersInjector<SearchCertificatesActivity> {
  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<LDAPServerSettingsManager> serverSettingsManagerProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<X509CertStoreExt> tempStoreProvider;

  private final Provider<ContactsManager> contactsManagerProvider;

  private final Provider<LDAPServerSettingsManager> ldapManagerProvider;

  public SearchCertificatesActivity_MembersInjector(Provider<LayoutInflater> inflaterProvider,
      Provider<LDAPServerSettingsManager> serverSettingsManagerProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<X509CertStoreExt> tempStoreProvider,
      Provider<ContactsManager> contactsManagerProvider,
      Provider<LDAPServerSettingsManager> ldapManagerProvider) {
    this.inflaterProvider = inflaterProvider;
    this.serverSettingsManagerProvider = serverSettingsManagerProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.tempStoreProvider = tempStoreProvider;
    this.contactsManagerProvider = contactsManagerProvider;
    this.ldapManagerProvider = ldapManagerProvider;
  }

  public static MembersInjector<SearchCertificatesActivity> create(
      Provider<LayoutInflater> inflaterProvider,
      Provider<LDAPServerSettingsManager> serverSettingsManagerProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<X509CertStoreExt> tempStoreProvider,
      Provider<ContactsManager> contactsManagerProvider,
      Provider<LDAPServerSettingsManager> ldapManagerProvider) {
    return new SearchCertificatesActivity_MembersInjector(inflaterProvider, serverSettingsManagerProvider, inputMethodManagerProvider, transactionManagerProvider, tempStoreProvider, contactsManagerProvider, ldapManagerProvider);
  }

  @Override
  public void injectMembers(SearchCertificatesActivity instance) {
    injectInflater(instance, inflaterProvider.get());
    injectServerSettingsManager(instance, serverSettingsManagerProvider.get());
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectTempStore(instance, tempStoreProvider.get());
    injectContactsManager(instance, contactsManagerProvider.get());
    injectLdapManager(instance, ldapManagerProvider.get());
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.inflater")
  public static void injectInflater(SearchCertificatesActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.serverSettingsManager")
  public static void injectServerSettingsManager(SearchCertificatesActivity instance,
      LDAPServerSettingsManager serverSettingsManager) {
    instance.serverSettingsManager = serverSettingsManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.inputMethodManager")
  public static void injectInputMethodManager(SearchCertificatesActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.transactionManager")
  public static void injectTransactionManager(SearchCertificatesActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.tempStore")
  @Named("temp")
  public static void injectTempStore(SearchCertificatesActivity instance,
      X509CertStoreExt tempStore) {
    instance.tempStore = tempStore;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.contactsManager")
  public static void injectContactsManager(SearchCertificatesActivity instance,
      ContactsManager contactsManager) {
    instance.contactsManager = contactsManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.SearchCertificatesActivity.ldapManager")
  public static void injectLdapManager(SearchCertificatesActivity instance,
      LDAPServerSettingsManager ldapManager) {
    instance.ldapManager = ldapManager;
  }
}
