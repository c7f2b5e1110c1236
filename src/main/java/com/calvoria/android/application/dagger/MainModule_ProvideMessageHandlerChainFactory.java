/*
 * Supplies a MessageHandlerChain to the dependency graph by delegating to
 * MainModule.provideMessageHandlerChain. Each get() pulls a value from both dependency providers,
 * then passes them with the module to the static helper, which rejects a null result. Nothing is
 * cached here, so repeated get() calls each run the module method again.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.security.PKISecurityServicesFactory;

public final class MainModule_ProvideMessageHandlerChainFactory implements Factory<MessageHandlerChain> {
  private final MainModule module;

  private final Provider<PKISecurityServicesFactory> pKISecurityServicesFactoryProvider;

  private final Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider;

  public MainModule_ProvideMessageHandlerChainFactory(
      MainModule module,
      Provider<PKISecurityServicesFactory> pKISecurityServicesFactoryProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider) {
    this.module = module;
    this.pKISecurityServicesFactoryProvider = pKISecurityServicesFactoryProvider;
    this.keyAndCertificateWorkflowProvider = keyAndCertificateWorkflowProvider;
  }

  /**
   * Resolves the two dependencies in argument order, security services factory first, on every
   * call. Whether those are shared instances depends on the providers passed in.
   */
  @Override
  public MessageHandlerChain get() {
    return provideMessageHandlerChain(
        module, pKISecurityServicesFactoryProvider.get(), keyAndCertificateWorkflowProvider.get());
  }

  public static MainModule_ProvideMessageHandlerChainFactory create(
      MainModule module,
      Provider<PKISecurityServicesFactory> pKISecurityServicesFactoryProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider) {
    return new MainModule_ProvideMessageHandlerChainFactory(
        module, pKISecurityServicesFactoryProvider, keyAndCertificateWorkflowProvider);
  }

  /**
   * Static so callers that already hold resolved values can build a chain without a factory
   * instance. Preconditions.checkNotNullFromProvides throws NullPointerException if the module
   * method returns null.
   */
  public static MessageHandlerChain provideMessageHandlerChain(
      MainModule module,
      PKISecurityServicesFactory pKISecurityServicesFactory,
      KeyAndCertificateWorkflow keyAndCertificateWorkflow) {
    return Preconditions.checkNotNullFromProvides(
        module.provideMessageHandlerChain(pKISecurityServicesFactory, keyAndCertificateWorkflow));
  }
}
