/*
 * Fills six injected fields of a CertificateDetailsActivity, each from its own Provider. The
 * constructor and create only store the providers. injectMembers calls get on each in turn and
 * passes the result to a static setter that writes the package-private field. Two fields share the
 * type X509CertStoreExt, and the @Named values roots and temp on their setters mark which binding
 * belongs to each.
 */
package com.calvoria.android.application.activity;

import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import java.security.KeyStore;

import javax.inject.Named;
import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certstore.X509CertStoreExt;

public final class CertificateDetailsActivity_MembersInjector implements MembersInjector<CertificateDetailsActivity> {
  private final Provider<KeyAndCertStore> certificateStoreProvider;

  private final Provider<KeyStore> keyStoreProvider;

  /**
   * rootStoreProvider and tempStoreProvider have the same type, so swapping them in a constructor
   * call still compiles but fills each field from the other store.
   */
  private final Provider<X509CertStoreExt> rootStoreProvider;

  private final Provider<X509CertStoreExt> tempStoreProvider;

  private final Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  /**
   * The parameter order is fixed: certificate store, key store, roots, temp, validator factory,
   * transaction manager.
   */
  public CertificateDetailsActivity_MembersInjector(
      Provider<KeyAndCertStore> certificateStoreProvider, Provider<KeyStore> keyStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider, Provider<X509CertStoreExt> tempStoreProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.certificateStoreProvider = certificateStoreProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.rootStoreProvider = rootStoreProvider;
    this.tempStoreProvider = tempStoreProvider;
    this.certificateValidatorFactoryProvider = certificateValidatorFactoryProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  public static MembersInjector<CertificateDetailsActivity> create(
      Provider<KeyAndCertStore> certificateStoreProvider, Provider<KeyStore> keyStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider, Provider<X509CertStoreExt> tempStoreProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    return new CertificateDetailsActivity_MembersInjector(certificateStoreProvider, keyStoreProvider, rootStoreProvider, tempStoreProvider, certificateValidatorFactoryProvider, transactionManagerProvider);
  }

  /**
   * Each get runs just before its setter, so a provider that throws leaves the earlier fields set
   * and the later ones untouched.
   */
  @Override
  public void injectMembers(CertificateDetailsActivity instance) {
    injectCertificateStore(instance, certificateStoreProvider.get());
    injectKeyStore(instance, keyStoreProvider.get());
    injectRootStore(instance, rootStoreProvider.get());
    injectTempStore(instance, tempStoreProvider.get());
    injectCertificateValidatorFactory(instance, certificateValidatorFactoryProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
  }

  public static void injectCertificateStore(CertificateDetailsActivity instance,
      KeyAndCertStore certificateStore) {
    instance.certificateStore = certificateStore;
  }

  /**
   * Only assigns the KeyStore; nothing here loads or checks it.
   */
  public static void injectKeyStore(CertificateDetailsActivity instance, KeyStore keyStore) {
    instance.keyStore = keyStore;
  }

  /**
   * The qualifier ties this setter to the store bound under roots; injectTempStore carries temp.
   */
  @Named("roots")
  public static void injectRootStore(CertificateDetailsActivity instance,
      X509CertStoreExt rootStore) {
    instance.rootStore = rootStore;
  }

  @Named("temp")
  public static void injectTempStore(CertificateDetailsActivity instance, X509CertStoreExt tempStore) {
    instance.tempStore = tempStore;
  }

  public static void injectCertificateValidatorFactory(CertificateDetailsActivity instance,
      PKITrustCheckCertificateValidatorFactory certificateValidatorFactory) {
    instance.certificateValidatorFactory = certificateValidatorFactory;
  }

  public static void injectTransactionManager(CertificateDetailsActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }
}
