/*
 * Builds and wires the app's object graph for Hilt. A root singleton component holds one lazily
 * built, cached provider per shared service. Child components are made through small builders that
 * pass the parent components down: retained activity state, activities, fragments, views, view
 * models and services. Activities are filled through per-class members injectors, which read
 * shared services from the root component's cached providers or from its uncached factory methods.
 * Each cached provider is a SwitchingProvider whose integer id picks one factory call in a switch.
 * Nothing is built until a provider's get is first called, and building one service pulls in its
 * dependencies through further get calls.
 */
package com.calvoria.android;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.activity.AboutCalvoriaActivity;
import com.calvoria.android.application.activity.AboutCalvoriaActivity_MembersInjector;
import com.calvoria.android.application.activity.AbstractCreateKeyAndCertificateActivity_MembersInjector;
import com.calvoria.android.application.activity.AccountSettingsActivity;
import com.calvoria.android.application.activity.AccountSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.AddCTLEntryActivity;
import com.calvoria.android.application.activity.AddCTLEntryActivity_MembersInjector;
import com.calvoria.android.application.activity.CRLDetailsActivity;
import com.calvoria.android.application.activity.CRLDetailsActivity_MembersInjector;
import com.calvoria.android.application.activity.CRLSettingsActivity;
import com.calvoria.android.application.activity.CRLSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.CRLViewActivity;
import com.calvoria.android.application.activity.CRLViewActivity_MembersInjector;
import com.calvoria.android.application.activity.CTLViewActivity;
import com.calvoria.android.application.activity.CTLViewActivity_MembersInjector;
import com.calvoria.android.application.activity.CertificateDetailsActivity;
import com.calvoria.android.application.activity.CertificateDetailsActivity_MembersInjector;
import com.calvoria.android.application.activity.CertificateViewActivity;
import com.calvoria.android.application.activity.CertificateViewActivity_MembersInjector;
import com.calvoria.android.application.activity.ComposeMessageActivity;
import com.calvoria.android.application.activity.ComposeMessageActivity_MembersInjector;
import com.calvoria.android.application.activity.CreateKeyAndCertificateActivity;
import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.Calvoria_MembersInjector;
import com.calvoria.android.application.activity.DownloadCRLsActivity;
import com.calvoria.android.application.activity.DownloadCRLsActivity_MembersInjector;
import com.calvoria.android.application.activity.ExportKeyActivity;
import com.calvoria.android.application.activity.ExportKeyActivity_MembersInjector;
import com.calvoria.android.application.activity.GeneralSettingsActivity;
import com.calvoria.android.application.activity.GeneralSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.GmailOauthCallbackActivity;
import com.calvoria.android.application.activity.GmailOauthCallbackActivity_MembersInjector;
import com.calvoria.android.application.activity.HelpActivity;
import com.calvoria.android.application.activity.ImportCRLsActivity;
import com.calvoria.android.application.activity.ImportCRLsActivity_MembersInjector;
import com.calvoria.android.application.activity.ImportCertificateActivity;
import com.calvoria.android.application.activity.ImportCertificateActivity_MembersInjector;
import com.calvoria.android.application.activity.ImportCertificatesActivity;
import com.calvoria.android.application.activity.ImportCertificatesActivity_MembersInjector;
import com.calvoria.android.application.activity.ImportKeysActivity;
import com.calvoria.android.application.activity.ImportKeysActivity_MembersInjector;
import com.calvoria.android.application.activity.IntroActivity;
import com.calvoria.android.application.activity.IntroActivity_MembersInjector;
import com.calvoria.android.application.activity.KeyStorePassphraseDialog;
import com.calvoria.android.application.activity.KeyStorePassphraseDialog_MembersInjector;
import com.calvoria.android.application.activity.KeyStoreSettingsActivity;
import com.calvoria.android.application.activity.KeyStoreSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.LDAPServerSettingsActivity;
import com.calvoria.android.application.activity.LDAPServerSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.LDAPServerSettingsListActivity;
import com.calvoria.android.application.activity.LDAPServerSettingsListActivity_MembersInjector;
import com.calvoria.android.application.activity.NotRegisteredActivity;
import com.calvoria.android.application.activity.SMIMESettingsActivity;
import com.calvoria.android.application.activity.SMIMESettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.SMTPAccountSettingsActivity;
import com.calvoria.android.application.activity.SMTPAccountSettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.SearchCertificatesActivity;
import com.calvoria.android.application.activity.SearchCertificatesActivity_MembersInjector;
import com.calvoria.android.application.activity.SettingsActivity;
import com.calvoria.android.application.activity.SettingsActivity_MembersInjector;
import com.calvoria.android.application.activity.SimpleMessageBoxActivity;
import com.calvoria.android.application.activity.ViewMessageActivity;
import com.calvoria.android.application.activity.ViewMessageActivity_MembersInjector;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog;
import com.calvoria.android.application.dagger.AddDefaultLDAPServersTask;
import com.calvoria.android.application.dagger.ImportStockCertificatesTask;
import com.calvoria.android.application.dagger.MainModule;
import com.calvoria.android.application.dagger.MainModule_ConnectionSourceFactory;
import com.calvoria.android.application.dagger.MainModule_ContentResolverFactory;
import com.calvoria.android.application.dagger.MainModule_ContextFactory;
import com.calvoria.android.application.dagger.MainModule_InputMethodManagerFactory;
import com.calvoria.android.application.dagger.MainModule_LayoutInflaterFactory;
import com.calvoria.android.application.dagger.MainModule_OpenHelperFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideAccountSettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideAddDefaultLDAPServersTaskFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLDownloaderFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCacheCleanerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLPathBuilderFactoryFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLSettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLStoreMaintainerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLStoreUpdaterFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCTLFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCTLManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCacheDirManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCertificatePathBuilderFactoryFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCertificateStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCertificateWorkflowFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideContactsManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideCalvoriaConstFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideEncryptionCertificateSelectorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideEncryptorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideIDGeneratorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideIntentBuilderFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideJavamailSenderFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideKeyAndCertStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideKeyAndCertificateWorkflowFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideKeyStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideKeyStorePasswordManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideKeyStoreSettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideImportStockCertificatesTaskFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideLDAPServerSettingsManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideLogManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideMailResolverFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideMemoryCleanerBroadcasterFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideMessageCacheFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideMessageHandlerChainFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideMimeTypesFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideNamedBlobManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideOAuthSenderFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePBEncryptionFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePKISecurityServicesFactoryFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePassphraseEncryptorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePasswordGeneratorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvidePersonalCertificateManagerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideRandomGeneratorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideRevocationCheckerFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideRootStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideSMIMESettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideSMTPAccountSettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideScheduledExecutorServiceFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideSerialNumberGeneratorFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideSharedPreferencesFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideSystemSettingsFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideTempStoreFactory;
import com.calvoria.android.application.dagger.MainModule_ProvideTrustAnchorBuilderFactory;
import com.calvoria.android.application.dagger.MainModule_TransactionManagerFactory;
import com.calvoria.android.application.dagger.ReleaseModule;
import com.calvoria.android.application.dagger.ReleaseModule_ProvidePasswordProviderFactory;
import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.CRLSettings;
import com.calvoria.android.application.settings.KeyStoreSettings;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.application.wizard.AccountWizardActivity;
import com.calvoria.android.application.wizard.AccountWizardActivity_MembersInjector;
import com.calvoria.android.application.wizard.CertificateWizardActivity;
import com.calvoria.android.application.wizard.FinishWizardActivity;
import com.calvoria.android.application.wizard.FinishWizardActivity_MembersInjector;
import com.calvoria.android.application.wizard.GenerateCertificateWizardActivity;
import com.calvoria.android.application.wizard.GmailAccountWizardActivity;
import com.calvoria.android.application.wizard.GmailAccountWizardActivity_MembersInjector;
import com.calvoria.android.application.wizard.ImportSystemCertificatesWizardActivity;
import com.calvoria.android.application.wizard.ImportSystemCertificatesWizardActivity_MembersInjector;
import com.calvoria.android.application.wizard.SMTPAccountWizardActivity;
import com.calvoria.android.application.wizard.StartWizardActivity;
import com.calvoria.android.application.wizard.StartWizardActivity_MembersInjector;
import com.calvoria.android.common.cache.CacheDirManager;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.logging.LogManager;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.security.CacheCleaner;
import com.calvoria.android.common.util.IntentBuilder;
import com.calvoria.android.common.util.MemoryCleanerBroadcaster;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.mime.MimeTypes;
import mitm.common.properties.NamedBlobManager;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.certificate.SerialNumberGenerator;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.certpath.TrustAnchorBuilder;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crl.CRLDownloader;
import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.CRLStoreMaintainer;
import mitm.common.security.crl.CRLStoreUpdater;
import mitm.common.security.crl.CRLStoreUpdaterParametersBuilder;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.security.crypto.Encryptor;
import mitm.common.security.crypto.RandomGenerator;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLManager;
import mitm.common.security.password.PasswordGenerator;
import mitm.common.security.password.PasswordProvider;
import mitm.common.security.smime.selector.EncryptionCertificateSelector;
import mitm.common.util.IDGenerator;

/**
 * The only way in is builder(). The private constructor stops instantiation, and every component
 * class below is nested and private, so callers only ever see the SingletonC type that build
 * returns.
 */
public final class DaggerCalvoriaApplication_HiltComponents_SingletonC {
  private DaggerCalvoriaApplication_HiltComponents_SingletonC() {
  }

  /**
   * Hands out a fresh Builder on each call. Each Builder's build creates a separate SingletonCImpl
   * with its own cached services, so two graphs built this way share nothing.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required input with no fallback. It stays null until applicationContextModule(...) is
     * called, and build rejects a null value here.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * Optional. If it is still null when build runs, a MainModule made with its no-argument
     * constructor is used instead.
     */
    private MainModule mainModule;

    /**
     * Optional like mainModule. build fills it with a new ReleaseModule if the setter was never
     * called.
     */
    private ReleaseModule releaseModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull throws a NullPointerException at once, so a null module fails
      // here at the setter call rather than later inside build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Accepts the module only to check that it is not null. Nothing is stored, so calling this
     * setter has no effect on the graph that build produces.
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      Preconditions.checkNotNull(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }

    public Builder releaseModule(ReleaseModule releaseModule) {
      this.releaseModule = Preconditions.checkNotNull(releaseModule);
      return this;
    }

    public CalvoriaApplication_HiltComponents.SingletonC build() {
      // Throws an IllegalStateException naming ApplicationContextModule when
      // applicationContextModule(...) was never called. Unlike the two modules below, this one is
      // never defaulted.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // A module passed through mainModule(...) takes precedence. Otherwise the default is stored
      // back into the builder's field, so a second build on the same builder reuses that same
      // MainModule object.
      if (mainModule == null) {
        this.mainModule = new MainModule();
      }
      if (releaseModule == null) {
        this.releaseModule = new ReleaseModule();
      }
      // Each call constructs a new SingletonCImpl with its own provider caches, even when the
      // module objects are the same ones passed to an earlier build.
      return new SingletonCImpl(applicationContextModule, mainModule, releaseModule);
    }
  }

  /**
   * Builds service-level components. It keeps the root component so the new component can reach
   * the singleton graph, and it requires the Service through service(...) before build.
   */
  private static final class ServiceCBuilder implements CalvoriaApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null Service throws a NullPointerException here. Leaving the setter uncalled is caught
      // later, by the requirement check in build.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ServiceC build() {
      // Throws an IllegalStateException when service(...) was not called before build.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Takes no input besides the root component. Each build returns a new ActivityRetainedCImpl, and
   * that object has its own cached ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedCBuilder implements CalvoriaApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ActivityRetainedC build() {
      // The retained component made here is the parent passed to every ActivityCBuilder and
      // ViewModelCBuilder created from it.
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * Builds one activity component. It carries both parents so that the fragment and view builders
   * made later from the activity component can hand them on.
   */
  private static final class ActivityCBuilder implements CalvoriaApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ActivityC build() {
      // build fails with an IllegalStateException unless activity(...) supplied a non-null
      // Activity first.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment component beneath a given activity component. It needs the Fragment set
   * before build, and it passes all three ancestors on.
   */
  private static final class FragmentCBuilder implements CalvoriaApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.FragmentC build() {
      // Throws an IllegalStateException when fragment(...) was not called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a view component nested under a fragment. It is the only builder here that carries all
   * four ancestors, root through fragment, besides the View itself.
   */
  private static final class ViewWithFragmentCBuilder implements CalvoriaApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ViewWithFragmentC build() {
      // A View must have been set through view(...); otherwise this throws an
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds a view component that hangs directly off an activity, with no fragment between them.
   * Compare ViewWithFragmentCBuilder, which also carries a fragment component.
   */
  private static final class ViewCBuilder implements CalvoriaApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ViewC build() {
      // Same requirement check as the fragment-scoped view builder. A missing View throws an
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds a view-model component. It needs two inputs, a SavedStateHandle and a
   * ViewModelLifecycle, and build checks them one after the other.
   */
  private static final class ViewModelCBuilder implements CalvoriaApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public CalvoriaApplication_HiltComponents.ViewModelC build() {
      // The SavedStateHandle is checked first. If both inputs are missing, the error names
      // SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Service-level component. It declares no inject methods, so it offers services nothing beyond
   * access to the root component it was built with.
   */
  private static final class ServiceCImpl extends CalvoriaApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * View component directly under an activity. It keeps references to its three ancestors and
   * declares no inject methods of its own.
   */
  private static final class ViewCImpl extends CalvoriaApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Fragment component. It adds no bindings of its own, and it supplies the view-model factory and
   * the view builder for fragments.
   */
  private static final class FragmentCImpl extends CalvoriaApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments get their view-model factory from the enclosing activity component, so an
      // activity and its fragments follow the same view-model rules. A new factory object is made
      // on each call.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment component as the parent, so views built from it are tied to this
      // fragment and not to the activity alone.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Innermost component, for views inside a fragment. It stores all four ancestors and declares no
   * inject methods.
   */
  private static final class ViewWithFragmentCImpl extends CalvoriaApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * One component per activity instance. Each public inject method takes a concrete activity type
   * and forwards it to a private helper that sets the injected fields through that class's members
   * injector.
   */
  private static final class ActivityCImpl extends CalvoriaApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectAboutCalvoriaActivity(AboutCalvoriaActivity aboutCalvoriaActivity) {
      // The helper returns the instance it filled in. The public method drops that return value,
      // because the fields have already been set on the object passed in.
      injectAboutCalvoriaActivity2(aboutCalvoriaActivity);
    }

    @Override
    public void injectAccountSettingsActivity(AccountSettingsActivity accountSettingsActivity) {
      injectAccountSettingsActivity2(accountSettingsActivity);
    }

    @Override
    public void injectAddCTLEntryActivity(AddCTLEntryActivity addCTLEntryActivity) {
      injectAddCTLEntryActivity2(addCTLEntryActivity);
    }

    @Override
    public void injectCRLDetailsActivity(CRLDetailsActivity crlDetailsActivity) {
      injectCRLDetailsActivity2(crlDetailsActivity);
    }

    @Override
    public void injectCRLSettingsActivity(CRLSettingsActivity crlSettingsActivity) {
      injectCRLSettingsActivity2(crlSettingsActivity);
    }

    @Override
    public void injectCRLViewActivity(CRLViewActivity crlViewActivity) {
      injectCRLViewActivity2(crlViewActivity);
    }

    @Override
    public void injectCTLViewActivity(CTLViewActivity ctlViewActivity) {
      injectCTLViewActivity2(ctlViewActivity);
    }

    @Override
    public void injectCertificateDetailsActivity(
        CertificateDetailsActivity certificateDetailsActivity) {
      injectCertificateDetailsActivity2(certificateDetailsActivity);
    }

    @Override
    public void injectCertificateViewActivity(
        CertificateViewActivity certificateViewActivity) {
      injectCertificateViewActivity2(certificateViewActivity);
    }

    @Override
    public void injectComposeMessageActivity(ComposeMessageActivity composeMessageActivity) {
      injectComposeMessageActivity2(composeMessageActivity);
    }

    @Override
    public void injectCreateKeyAndCertificateActivity(
        CreateKeyAndCertificateActivity createKeyAndCertificateActivity) {
      injectCreateKeyAndCertificateActivity2(createKeyAndCertificateActivity);
    }

    @Override
    public void injectCalvoria(Calvoria calvoria) {
      injectCalvoria2(calvoria);
    }

    @Override
    public void injectDownloadCRLsActivity(DownloadCRLsActivity downloadCRLsActivity) {
      injectDownloadCRLsActivity2(downloadCRLsActivity);
    }

    @Override
    public void injectExportKeyActivity(ExportKeyActivity exportKeyActivity) {
      injectExportKeyActivity2(exportKeyActivity);
    }

    @Override
    public void injectGeneralSettingsActivity(GeneralSettingsActivity generalSettingsActivity) {
      injectGeneralSettingsActivity2(generalSettingsActivity);
    }

    @Override
    public void injectGmailOauthCallbackActivity(
        GmailOauthCallbackActivity gmailOauthCallbackActivity) {
      injectGmailOauthCallbackActivity2(gmailOauthCallbackActivity);
    }

    @Override
    public void injectImportCRLsActivity(ImportCRLsActivity importCRLsActivity) {
      injectImportCRLsActivity2(importCRLsActivity);
    }

    @Override
    public void injectImportCertificateActivity(
        ImportCertificateActivity importCertificateActivity) {
      injectImportCertificateActivity2(importCertificateActivity);
    }

    @Override
    public void injectImportCertificatesActivity(
        ImportCertificatesActivity importCertificatesActivity) {
      injectImportCertificatesActivity2(importCertificatesActivity);
    }

    @Override
    public void injectImportKeysActivity(ImportKeysActivity importKeysActivity) {
      injectImportKeysActivity2(importKeysActivity);
    }

    @Override
    public void injectIntroActivity(IntroActivity introActivity) {
      injectIntroActivity2(introActivity);
    }

    @Override
    public void injectKeyStorePassphraseDialog(KeyStorePassphraseDialog keyStorePassphraseDialog) {
      injectKeyStorePassphraseDialog2(keyStorePassphraseDialog);
    }

    @Override
    public void injectKeyStoreSettingsActivity(
        KeyStoreSettingsActivity keyStoreSettingsActivity) {
      injectKeyStoreSettingsActivity2(keyStoreSettingsActivity);
    }

    @Override
    public void injectLDAPServerSettingsActivity(
        LDAPServerSettingsActivity ldapServerSettingsActivity) {
      injectLDAPServerSettingsActivity2(ldapServerSettingsActivity);
    }

    @Override
    public void injectLDAPServerSettingsListActivity(
        LDAPServerSettingsListActivity ldapServerSettingsListActivity) {
      injectLDAPServerSettingsListActivity2(ldapServerSettingsListActivity);
    }

    @Override
    public void injectSMIMESettingsActivity(SMIMESettingsActivity smimeSettingsActivity) {
      injectSMIMESettingsActivity2(smimeSettingsActivity);
    }

    @Override
    public void injectSMTPAccountSettingsActivity(
        SMTPAccountSettingsActivity smtpAccountSettingsActivity) {
      injectSMTPAccountSettingsActivity2(smtpAccountSettingsActivity);
    }

    @Override
    public void injectSearchCertificatesActivity(
        SearchCertificatesActivity searchCertificatesActivity) {
      injectSearchCertificatesActivity2(searchCertificatesActivity);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
      injectSettingsActivity2(settingsActivity);
    }

    @Override
    public void injectViewMessageActivity(ViewMessageActivity viewMessageActivity) {
      injectViewMessageActivity2(viewMessageActivity);
    }

    @Override
    public void injectNewTaskKeyStorePassphraseDialog(
        NewTaskKeyStorePassphraseDialog newTaskKeyStorePassphraseDialog) {
      injectNewTaskKeyStorePassphraseDialog2(newTaskKeyStorePassphraseDialog);
    }

    @Override
    public void injectAccountWizardActivity(AccountWizardActivity accountWizardActivity) {
      injectAccountWizardActivity2(accountWizardActivity);
    }

    /**
     * CertificateWizardActivity receives no injected members, so this override has no body.
     */
    @Override
    public void injectCertificateWizardActivity(
        CertificateWizardActivity certificateWizardActivity) {
    }

    @Override
    public void injectFinishWizardActivity(FinishWizardActivity finishWizardActivity) {
      injectFinishWizardActivity2(finishWizardActivity);
    }

    @Override
    public void injectGenerateCertificateWizardActivity(
        GenerateCertificateWizardActivity generateCertificateWizardActivity) {
      // Goes through the same base-class injector as CreateKeyAndCertificateActivity, so both
      // activities receive the same four services.
      injectGenerateCertificateWizardActivity2(generateCertificateWizardActivity);
    }

    @Override
    public void injectGmailAccountWizardActivity(
        GmailAccountWizardActivity gmailAccountWizardActivity) {
      injectGmailAccountWizardActivity2(gmailAccountWizardActivity);
    }

    @Override
    public void injectHelpActivity(HelpActivity helpActivity) {
    }

    @Override
    public void injectImportSystemCertificatesWizardActivity(
        ImportSystemCertificatesWizardActivity importSystemCertificatesWizardActivity) {
      injectImportSystemCertificatesWizardActivity2(importSystemCertificatesWizardActivity);
    }

    @Override
    public void injectNotRegisteredActivity(NotRegisteredActivity notRegisteredActivity) {
    }

    @Override
    public void injectSMTPAccountWizardActivity(
        SMTPAccountWizardActivity smtpAccountWizardActivity) {
    }

    @Override
    public void injectSimpleMessageBoxActivity(
        SimpleMessageBoxActivity simpleMessageBoxActivity) {
    }

    @Override
    public void injectStartWizardActivity(StartWizardActivity startWizardActivity) {
      injectStartWizardActivity2(startWizardActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on each call from the view-model key set and a fresh
      // ViewModelCBuilder tied to this activity's root and retained components.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Set<String> getViewModelKeys() {
      // The key set is empty, so the factory built above has no view models of its own to create
      // for this activity.
      return ImmutableSet.<String>of();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder is returned each time, so each view model built through it gets its own
      // ViewModelCImpl.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment component built from this builder is parented to this activity component.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views made through this builder attach directly to the activity component, with no
      // fragment component between them.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    private AboutCalvoriaActivity injectAboutCalvoriaActivity2(
        AboutCalvoriaActivity instance) {
      // CalvoriaConst is cached in the root component, so this activity, ComposeMessageActivity
      // and ViewMessageActivity all receive the same object. That object is built from the Context
      // of binding 1.
      AboutCalvoriaActivity_MembersInjector.injectCalvoriaConst(instance, singletonCImpl.provideCalvoriaConstProvider.get());
      return instance;
    }

    private AccountSettingsActivity injectAccountSettingsActivity2(
        AccountSettingsActivity instance) {
      // accountSettings() is not cached, so each injection runs the settings factory again.
      // Nothing in this component shares the result with other activities.
      AccountSettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.accountSettings());
      return instance;
    }

    private AddCTLEntryActivity injectAddCTLEntryActivity2(AddCTLEntryActivity instance) {
      // The first get anywhere builds the chain CTL → CTLManager → ConnectionSource → OrmLite
      // helper → application Context. Later gets return the cached CTL.
      AddCTLEntryActivity_MembersInjector.injectCtl(instance, singletonCImpl.provideCTLProvider.get());
      return instance;
    }

    private CRLDetailsActivity injectCRLDetailsActivity2(CRLDetailsActivity instance) {
      // All three services are cached in the root component. The transaction manager and the CRL
      // store's connection source sit over the same OrmLite helper (binding 8).
      CRLDetailsActivity_MembersInjector.injectCrlStore(instance, singletonCImpl.provideCRLStoreProvider.get());
      CRLDetailsActivity_MembersInjector.injectPathBuilderFactory(instance, singletonCImpl.provideCRLPathBuilderFactoryProvider.get());
      CRLDetailsActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      return instance;
    }

    private CRLSettingsActivity injectCRLSettingsActivity2(CRLSettingsActivity instance) {
      CRLSettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.provideCRLSettingsProvider.get());
      return instance;
    }

    private CRLViewActivity injectCRLViewActivity2(CRLViewActivity instance) {
      // Receives the same three CRL services as CRLDetailsActivity, plus the shared
      // LayoutInflater. The objects are the very same cached instances, not copies per activity.
      CRLViewActivity_MembersInjector.injectCrlStore(instance, singletonCImpl.provideCRLStoreProvider.get());
      CRLViewActivity_MembersInjector.injectPathBuilderFactory(instance, singletonCImpl.provideCRLPathBuilderFactoryProvider.get());
      CRLViewActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      CRLViewActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      return instance;
    }

    private CTLViewActivity injectCTLViewActivity2(CTLViewActivity instance) {
      // The CTL, the key-and-certificate store and the transaction manager are cached singletons,
      // so edits made through this activity are seen by every other holder of those objects.
      CTLViewActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      CTLViewActivity_MembersInjector.injectCtl(instance, singletonCImpl.provideCTLProvider.get());
      CTLViewActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      CTLViewActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      return instance;
    }

    private CertificateDetailsActivity injectCertificateDetailsActivity2(
        CertificateDetailsActivity instance) {
      // On a first use, KeyAndCertStore builds certificateStore(), then KeyStore (binding 15,
      // which adds PBEncryption), then passwordProvider(). passwordProvider() in turn pulls in
      // binding 1, PassphraseEncryptor → Encryptor → PasswordGenerator and SharedPreferences, and
      // KeyStorePasswordManager.
      CertificateDetailsActivity_MembersInjector.injectCertificateStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      CertificateDetailsActivity_MembersInjector.injectKeyStore(instance, singletonCImpl.provideKeyStoreProvider.get());
      // rootStore() and tempStore() run their factories again on each injection, unlike the cached
      // KeyAndCertStore one line above.
      CertificateDetailsActivity_MembersInjector.injectRootStore(instance, singletonCImpl.rootStore());
      CertificateDetailsActivity_MembersInjector.injectTempStore(instance, singletonCImpl.tempStore());
      CertificateDetailsActivity_MembersInjector.injectCertificateValidatorFactory(instance, singletonCImpl.providePKITrustCheckCertificateValidatorFactoryProvider.get());
      CertificateDetailsActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      return instance;
    }

    private CertificateViewActivity injectCertificateViewActivity2(
        CertificateViewActivity instance) {
      // Gets both workflows. The key-and-certificate workflow works over the cached
      // KeyAndCertStore, while the root workflow (binding 25) received its own rootStore() result
      // when it was built.
      CertificateViewActivity_MembersInjector.injectCertificateStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      CertificateViewActivity_MembersInjector.injectRootStore(instance, singletonCImpl.rootStore());
      CertificateViewActivity_MembersInjector.injectTempStore(instance, singletonCImpl.tempStore());
      CertificateViewActivity_MembersInjector.injectKeyAndCertificateWorkflow(instance, singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());
      CertificateViewActivity_MembersInjector.injectRootWorkflow(instance, singletonCImpl.provideCertificateWorkflowProvider.get());
      CertificateViewActivity_MembersInjector.injectCertificateValidatorFactory(instance, singletonCImpl.providePKITrustCheckCertificateValidatorFactoryProvider.get());
      CertificateViewActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      CertificateViewActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      return instance;
    }

    private ComposeMessageActivity injectComposeMessageActivity2(
        ComposeMessageActivity instance) {
      // The widest injection in this component, with sixteen members. The settings objects come
      // from uncached methods and run their factories on each injection. Everything else is a
      // cached root-component singleton.
      ComposeMessageActivity_MembersInjector.injectContactsManager(instance, singletonCImpl.provideContactsManagerProvider.get());
      ComposeMessageActivity_MembersInjector.injectEncryptionCertificateSelector(instance, singletonCImpl.provideEncryptionCertificateSelectorProvider.get());
      ComposeMessageActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      ComposeMessageActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      ComposeMessageActivity_MembersInjector.injectSmtpAccountSettings(instance, singletonCImpl.sMTPAccountSettings());
      ComposeMessageActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      ComposeMessageActivity_MembersInjector.injectSmimeSettings(instance, singletonCImpl.sMIMESettings());
      // PersonalCertificateManager got its own accountSettings() result when it was first built.
      // This activity's account settings come from a separate call made during this injection.
      ComposeMessageActivity_MembersInjector.injectPersonalCertificateManager(instance, singletonCImpl.providePersonalCertificateManagerProvider.get());
      ComposeMessageActivity_MembersInjector.injectMailResolver(instance, singletonCImpl.provideMailResolverProvider.get());
      ComposeMessageActivity_MembersInjector.injectContentResolver(instance, singletonCImpl.contentResolverProvider.get());
      ComposeMessageActivity_MembersInjector.injectMessageCache(instance, singletonCImpl.provideMessageCacheProvider.get());
      ComposeMessageActivity_MembersInjector.injectMessageHandlerChain(instance, singletonCImpl.provideMessageHandlerChainProvider.get());
      ComposeMessageActivity_MembersInjector.injectCalvoriaConst(instance, singletonCImpl.provideCalvoriaConstProvider.get());
      ComposeMessageActivity_MembersInjector.injectIntentBuilder(instance, singletonCImpl.provideIntentBuilderProvider.get());
      ComposeMessageActivity_MembersInjector.injectOAuthSender(instance, singletonCImpl.provideOAuthSenderProvider.get());
      ComposeMessageActivity_MembersInjector.injectJavamailSender(instance, singletonCImpl.provideJavamailSenderProvider.get());
      return instance;
    }

    private CreateKeyAndCertificateActivity injectCreateKeyAndCertificateActivity2(
        CreateKeyAndCertificateActivity instance) {
      // Uses the members injector of the abstract base class. The four fields live on that base,
      // and GenerateCertificateWizardActivity is filled the same way.
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectCtl(instance, singletonCImpl.provideCTLProvider.get());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectSerialNumberGenerator(instance, singletonCImpl.provideSerialNumberGeneratorProvider.get());
      return instance;
    }

    private Calvoria injectCalvoria2(Calvoria instance) {
      // The main activity. It is the only activity here that receives both the PasswordGenerator
      // and the Encryptor. That Encryptor was itself built from this same cached PasswordGenerator
      // together with SharedPreferences.
      Calvoria_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      Calvoria_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      Calvoria_MembersInjector.injectPrefs(instance, singletonCImpl.provideSharedPreferencesProvider.get());
      Calvoria_MembersInjector.injectPasswordGenerator(instance, singletonCImpl.providePasswordGeneratorProvider.get());
      Calvoria_MembersInjector.injectEncryptor(instance, singletonCImpl.provideEncryptorProvider.get());
      Calvoria_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      Calvoria_MembersInjector.injectLdapManager(instance, singletonCImpl.provideLDAPServerSettingsManagerProvider.get());
      Calvoria_MembersInjector.injectPersonalCertificateManager(instance, singletonCImpl.providePersonalCertificateManagerProvider.get());
      Calvoria_MembersInjector.injectMessageCache(instance, singletonCImpl.provideMessageCacheProvider.get());
      Calvoria_MembersInjector.injectLogManager(instance, singletonCImpl.provideLogManagerProvider.get());
      return instance;
    }

    private DownloadCRLsActivity injectDownloadCRLsActivity2(DownloadCRLsActivity instance) {
      // The first get builds the CRL update chain: updater (44) → parameters builder (45) →
      // PKISecurityServicesFactory (28), cRLDownloader() and CRLStoreMaintainer (47).
      DownloadCRLsActivity_MembersInjector.injectCrlStoreUpdater(instance, singletonCImpl.provideCRLStoreUpdaterProvider.get());
      return instance;
    }

    private ExportKeyActivity injectExportKeyActivity2(ExportKeyActivity instance) {
      // Store and workflow are cached singletons, so the workflow works on the same
      // KeyAndCertStore object that is injected here.
      ExportKeyActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      ExportKeyActivity_MembersInjector.injectKeyAndCertificateWorkflow(instance, singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());
      ExportKeyActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      return instance;
    }

    private GeneralSettingsActivity injectGeneralSettingsActivity2(
        GeneralSettingsActivity instance) {
      // Receives system settings from the uncached factory, plus the cached LogManager that
      // SettingsActivity and Calvoria also use.
      GeneralSettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.systemSettings());
      GeneralSettingsActivity_MembersInjector.injectLogManager(instance, singletonCImpl.provideLogManagerProvider.get());
      return instance;
    }

    private GmailOauthCallbackActivity injectGmailOauthCallbackActivity2(
        GmailOauthCallbackActivity instance) {
      // OAuthSender is cached, so the object set up here is the one ComposeMessageActivity
      // receives too. It holds the AccountSettings it was given when first built.
      GmailOauthCallbackActivity_MembersInjector.injectOAuthSender(instance, singletonCImpl.provideOAuthSenderProvider.get());
      return instance;
    }

    private ImportCRLsActivity injectImportCRLsActivity2(ImportCRLsActivity instance) {
      // Only the maintainer is injected. Building it (binding 47) pulls in the CRL store (9) and
      // the CRL path-builder factory (11).
      ImportCRLsActivity_MembersInjector.injectCrlStoreMaintainer(instance, singletonCImpl.provideCRLStoreMaintainerProvider.get());
      return instance;
    }

    private ImportCertificateActivity injectImportCertificateActivity2(
        ImportCertificateActivity instance) {
      // The temp store comes from a fresh tempStore() call. The workflow, CTL and ContentResolver
      // are the cached shared instances.
      ImportCertificateActivity_MembersInjector.injectCertificatesWorkflow(instance, singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());
      ImportCertificateActivity_MembersInjector.injectCtl(instance, singletonCImpl.provideCTLProvider.get());
      ImportCertificateActivity_MembersInjector.injectContentResolver(instance, singletonCImpl.contentResolverProvider.get());
      ImportCertificateActivity_MembersInjector.injectTempStore(instance, singletonCImpl.tempStore());
      ImportCertificateActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      return instance;
    }

    private ImportCertificatesActivity injectImportCertificatesActivity2(
        ImportCertificatesActivity instance) {
      // Two different workflows. The roots workflow is binding 25, over a rootStore() result; the
      // certificates workflow is binding 24, over KeyAndCertStore and the certificate path-builder
      // factory.
      ImportCertificatesActivity_MembersInjector.injectRootsWorkflow(instance, singletonCImpl.provideCertificateWorkflowProvider.get());
      ImportCertificatesActivity_MembersInjector.injectCertificatesWorkflow(instance, singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());
      ImportCertificatesActivity_MembersInjector.injectContentResolver(instance, singletonCImpl.contentResolverProvider.get());
      return instance;
    }

    private ImportKeysActivity injectImportKeysActivity2(ImportKeysActivity instance) {
      // Both members are cached singletons. The ContentResolver comes from the application Context
      // through binding 31.
      ImportKeysActivity_MembersInjector.injectKeyAndCertificateWorkflow(instance, singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());
      ImportKeysActivity_MembersInjector.injectContentResolver(instance, singletonCImpl.contentResolverProvider.get());
      return instance;
    }

    private IntroActivity injectIntroActivity2(IntroActivity instance) {
      // Gets system settings from a fresh systemSettings() call.
      IntroActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      return instance;
    }

    private KeyStorePassphraseDialog injectKeyStorePassphraseDialog2(
        KeyStorePassphraseDialog instance) {
      // PassphraseEncryptor (binding 17) is built from the cached Encryptor. This same object is
      // also handed to passwordProvider() and to KeyStoreSettingsActivity.
      KeyStorePassphraseDialog_MembersInjector.injectPassphraseEncryptor(instance, singletonCImpl.providePassphraseEncryptorProvider.get());
      return instance;
    }

    private KeyStoreSettingsActivity injectKeyStoreSettingsActivity2(
        KeyStoreSettingsActivity instance) {
      // The settings come straight from the cached provider, so this is the same KeyStoreSettings
      // object that KeyStorePasswordManager and passwordProvider() later read through the provider
      // they were handed.
      KeyStoreSettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.provideKeyStoreSettingsProvider.get());
      KeyStoreSettingsActivity_MembersInjector.injectKeyStorePasswordManager(instance, singletonCImpl.provideKeyStorePasswordManagerProvider.get());
      KeyStoreSettingsActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      KeyStoreSettingsActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      KeyStoreSettingsActivity_MembersInjector.injectPassphraseEncryptor(instance, singletonCImpl.providePassphraseEncryptorProvider.get());
      return instance;
    }

    private LDAPServerSettingsActivity injectLDAPServerSettingsActivity2(
        LDAPServerSettingsActivity instance) {
      // The manager is cached, and through binding 42 it sits over the same NamedBlobManager that
      // backs the CRL store.
      LDAPServerSettingsActivity_MembersInjector.injectServerSettingsManager(instance, singletonCImpl.provideLDAPServerSettingsManagerProvider.get());
      LDAPServerSettingsActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      return instance;
    }

    private LDAPServerSettingsListActivity injectLDAPServerSettingsListActivity2(
        LDAPServerSettingsListActivity instance) {
      // Same cached settings manager as LDAPServerSettingsActivity, plus the shared
      // LayoutInflater.
      LDAPServerSettingsListActivity_MembersInjector.injectSettingsManager(instance, singletonCImpl.provideLDAPServerSettingsManagerProvider.get());
      LDAPServerSettingsListActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      return instance;
    }

    private SMIMESettingsActivity injectSMIMESettingsActivity2(SMIMESettingsActivity instance) {
      // Both settings objects come from uncached methods and are built afresh for this injection.
      SMIMESettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.sMIMESettings());
      SMIMESettingsActivity_MembersInjector.injectSmtpAccountSettings(instance, singletonCImpl.sMTPAccountSettings());
      return instance;
    }

    private SMTPAccountSettingsActivity injectSMTPAccountSettingsActivity2(
        SMTPAccountSettingsActivity instance) {
      // A fresh sMTPAccountSettings() result, separate from the one JavamailSender received when
      // it was built.
      SMTPAccountSettingsActivity_MembersInjector.injectSettings(instance, singletonCImpl.sMTPAccountSettings());
      return instance;
    }

    private SearchCertificatesActivity injectSearchCertificatesActivity2(
        SearchCertificatesActivity instance) {
      // The LDAP settings manager is injected twice, into serverSettingsManager and ldapManager.
      // Both fields get the same cached object, because provideLDAPServerSettingsManagerProvider
      // caches it.
      SearchCertificatesActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      SearchCertificatesActivity_MembersInjector.injectServerSettingsManager(instance, singletonCImpl.provideLDAPServerSettingsManagerProvider.get());
      SearchCertificatesActivity_MembersInjector.injectInputMethodManager(instance, singletonCImpl.inputMethodManagerProvider.get());
      SearchCertificatesActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      SearchCertificatesActivity_MembersInjector.injectTempStore(instance, singletonCImpl.tempStore());
      SearchCertificatesActivity_MembersInjector.injectContactsManager(instance, singletonCImpl.provideContactsManagerProvider.get());
      SearchCertificatesActivity_MembersInjector.injectLdapManager(instance, singletonCImpl.provideLDAPServerSettingsManagerProvider.get());
      return instance;
    }

    private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
      SettingsActivity_MembersInjector.injectInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      SettingsActivity_MembersInjector.injectLogManager(instance, singletonCImpl.provideLogManagerProvider.get());
      return instance;
    }

    private ViewMessageActivity injectViewMessageActivity2(ViewMessageActivity instance) {
      // Twelve members. MessageHandlerChain is binding 36 and needs PKISecurityServicesFactory and
      // the key-and-certificate workflow, so a first use here builds most of the security graph.
      ViewMessageActivity_MembersInjector.injectMessageCache(instance, singletonCImpl.provideMessageCacheProvider.get());
      ViewMessageActivity_MembersInjector.injectMessageHandlerChain(instance, singletonCImpl.provideMessageHandlerChainProvider.get());
      ViewMessageActivity_MembersInjector.injectLayoutInflater(instance, singletonCImpl.layoutInflaterProvider.get());
      ViewMessageActivity_MembersInjector.injectContentResolver(instance, singletonCImpl.contentResolverProvider.get());
      ViewMessageActivity_MembersInjector.injectMailResolver(instance, singletonCImpl.provideMailResolverProvider.get());
      ViewMessageActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      ViewMessageActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      ViewMessageActivity_MembersInjector.injectIntentBuilder(instance, singletonCImpl.provideIntentBuilderProvider.get());
      ViewMessageActivity_MembersInjector.injectCalvoriaConst(instance, singletonCImpl.provideCalvoriaConstProvider.get());
      ViewMessageActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      ViewMessageActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      ViewMessageActivity_MembersInjector.injectCertificateValidatorFactory(instance, singletonCImpl.providePKITrustCheckCertificateValidatorFactoryProvider.get());
      return instance;
    }

    private NewTaskKeyStorePassphraseDialog injectNewTaskKeyStorePassphraseDialog2(
        NewTaskKeyStorePassphraseDialog instance) {
      // The dialog is filled through KeyStorePassphraseDialog's members injector, so the field it
      // sets belongs to that parent class.
      KeyStorePassphraseDialog_MembersInjector.injectPassphraseEncryptor(instance, singletonCImpl.providePassphraseEncryptorProvider.get());
      return instance;
    }

    private AccountWizardActivity injectAccountWizardActivity2(AccountWizardActivity instance) {
      // One fresh accountSettings() result for this activity.
      AccountWizardActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      return instance;
    }

    private FinishWizardActivity injectFinishWizardActivity2(FinishWizardActivity instance) {
      // The task (binding 49) holds the cached LDAP settings manager and the transaction manager,
      // the same objects LDAPServerSettingsActivity receives.
      FinishWizardActivity_MembersInjector.injectPrefs(instance, singletonCImpl.provideSharedPreferencesProvider.get());
      FinishWizardActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      FinishWizardActivity_MembersInjector.injectAddDefaultLDAPServersTask(instance, singletonCImpl.provideAddDefaultLDAPServersTaskProvider.get());
      return instance;
    }

    private GenerateCertificateWizardActivity injectGenerateCertificateWizardActivity2(
        GenerateCertificateWizardActivity instance) {
      // Identical to the CreateKeyAndCertificateActivity helper, and it uses the same base-class
      // injector.
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectKeyAndCertStore(instance, singletonCImpl.provideKeyAndCertStoreProvider.get());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectCtl(instance, singletonCImpl.provideCTLProvider.get());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      AbstractCreateKeyAndCertificateActivity_MembersInjector.injectSerialNumberGenerator(instance, singletonCImpl.provideSerialNumberGeneratorProvider.get());
      return instance;
    }

    private GmailAccountWizardActivity injectGmailAccountWizardActivity2(
        GmailAccountWizardActivity instance) {
      // Three settings objects, each from its own uncached factory call.
      GmailAccountWizardActivity_MembersInjector.injectSmtpSettings(instance, singletonCImpl.sMTPAccountSettings());
      GmailAccountWizardActivity_MembersInjector.injectSmimeSettings(instance, singletonCImpl.sMIMESettings());
      GmailAccountWizardActivity_MembersInjector.injectAccountSettings(instance, singletonCImpl.accountSettings());
      return instance;
    }

    private ImportSystemCertificatesWizardActivity injectImportSystemCertificatesWizardActivity2(
        ImportSystemCertificatesWizardActivity instance) {
      // The transaction manager and the root workflow are both cached singletons. The workflow's
      // root store was fixed when binding 25 was first built.
      ImportSystemCertificatesWizardActivity_MembersInjector.injectTransactionManager(instance, singletonCImpl.transactionManagerProvider.get());
      ImportSystemCertificatesWizardActivity_MembersInjector.injectRootWorkflow(instance, singletonCImpl.provideCertificateWorkflowProvider.get());
      return instance;
    }

    private StartWizardActivity injectStartWizardActivity2(StartWizardActivity instance) {
      // A fresh systemSettings() result, like IntroActivity.
      StartWizardActivity_MembersInjector.injectSystemSettings(instance, singletonCImpl.systemSettings());
      return instance;
    }
  }

  /**
   * View-model component. Its only member returns the view-model map, and that map is empty.
   */
  private static final class ViewModelCImpl extends CalvoriaApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // With an empty map, there are no Hilt view-model providers here for any key.
      return ImmutableMap.<String, Provider<ViewModel>>of();
    }
  }

  /**
   * Component that lives across activity configuration changes. It caches one
   * ActivityRetainedLifecycle and builds activity components under itself.
   */
  private static final class ActivityRetainedCImpl extends CalvoriaApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      // Must run in the constructor so the provider field is set before
      // getActivityRetainedLifecycle can be called.
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes sure the lifecycle is created at most once for this retained component.
      // Every activity built under it then sees the same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Repeated calls return the cached lifecycle. The first call creates it through case 0 of
      // the switch below.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Holds a single binding, id 0. The id is fixed where the provider is created in initialize.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id without a case fails at get time with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root component. It owns the three modules and one cached provider per shared service, and it
   * offers uncached factory methods for settings, certificate stores and a few others.
   */
  private static final class SingletonCImpl extends CalvoriaApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final MainModule mainModule;

    private final ReleaseModule releaseModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Read when building CalvoriaConst, MessageCache, CacheDirManager,
     * ImportStockCertificatesTask, CacheCleaner, MemoryCleanerBroadcaster and passwordProvider().
     */
    private Provider<Context> contextProvider;

    /**
     * Each Provider field from here on is set once in initialize to a DoubleCheck around a
     * SwitchingProvider. So the service behind it is built at most once per component and shared
     * by all consumers.
     */
    private Provider<CalvoriaConst> provideCalvoriaConstProvider;

    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    private Provider<PasswordGenerator> providePasswordGeneratorProvider;

    private Provider<Encryptor> provideEncryptorProvider;

    /**
     * Shared by ConnectionSource (binding 7) and TransactionManager (binding 19), so database
     * access and transactions go through the same helper object.
     */
    private Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

    /**
     * Feeds CTLManager, NamedBlobManager, the CRL store, KeyStore, and the root, certificate and
     * temp stores built by the uncached methods.
     */
    private Provider<ConnectionSource> connectionSourceProvider;

    private Provider<CTLManager> provideCTLManagerProvider;

    private Provider<CTL> provideCTLProvider;

    private Provider<NamedBlobManager> provideNamedBlobManagerProvider;

    private Provider<X509CRLStoreExt> provideCRLStoreProvider;

    private Provider<CRLPathBuilderFactory> provideCRLPathBuilderFactoryProvider;

    private Provider<TrustAnchorBuilder> provideTrustAnchorBuilderProvider;

    /**
     * Built from the shared connection source plus a PBEncryption value obtained inline.
     */
    private Provider<KeyStore> provideKeyStoreProvider;

    private Provider<KeyStoreSettings> provideKeyStoreSettingsProvider;

    private Provider<PassphraseEncryptor> providePassphraseEncryptorProvider;

    private Provider<KeyStorePasswordManager> provideKeyStorePasswordManagerProvider;

    /**
     * The store most activities receive. Certificate path building, workflows and the security
     * services factory use this one cached instance too.
     */
    private Provider<KeyAndCertStore> provideKeyAndCertStoreProvider;

    private Provider<CertificatePathBuilderFactory> provideCertificatePathBuilderFactoryProvider;

    /**
     * Built from the same OrmLite helper as the connection source, so transactions cover the
     * stores that use that source.
     */
    private Provider<TransactionManager> transactionManagerProvider;

    private Provider<CRLSettings> provideCRLSettingsProvider;

    private Provider<LayoutInflater> layoutInflaterProvider;

    private Provider<PKITrustCheckCertificateValidatorFactory> providePKITrustCheckCertificateValidatorFactoryProvider;

    private Provider<RevocationChecker> provideRevocationCheckerProvider;

    private Provider<KeyAndCertificateWorkflow> provideKeyAndCertificateWorkflowProvider;

    private Provider<CertificateWorkflow> provideCertificateWorkflowProvider;

    private Provider<ContactsManager> provideContactsManagerProvider;

    private Provider<EncryptionCertificateSelector> provideEncryptionCertificateSelectorProvider;

    private Provider<PKISecurityServicesFactory> providePKISecurityServicesFactoryProvider;

    private Provider<PersonalCertificateManager> providePersonalCertificateManagerProvider;

    private Provider<MailResolver> provideMailResolverProvider;

    private Provider<ContentResolver> contentResolverProvider;

    private Provider<MessageCache> provideMessageCacheProvider;

    private Provider<CacheDirManager> provideCacheDirManagerProvider;

    private Provider<IDGenerator> provideIDGeneratorProvider;

    private Provider<RandomGenerator> provideRandomGeneratorProvider;

    private Provider<MessageHandlerChain> provideMessageHandlerChainProvider;

    private Provider<IntentBuilder> provideIntentBuilderProvider;

    private Provider<MimeTypes> provideMimeTypesProvider;

    private Provider<OAuthSender> provideOAuthSenderProvider;

    private Provider<JavamailSender> provideJavamailSenderProvider;

    private Provider<SerialNumberGenerator> provideSerialNumberGeneratorProvider;

    private Provider<LDAPServerSettingsManager> provideLDAPServerSettingsManagerProvider;

    private Provider<LogManager> provideLogManagerProvider;

    private Provider<CRLStoreUpdater> provideCRLStoreUpdaterProvider;

    private Provider<CRLStoreUpdaterParametersBuilder> provideCRLStoreUpdaterParametersBuilderProvider;

    /**
     * The cRLDownloader() method is its only user.
     */
    private Provider<ScheduledExecutorService> provideScheduledExecutorServiceProvider;

    private Provider<CRLStoreMaintainer> provideCRLStoreMaintainerProvider;

    private Provider<InputMethodManager> inputMethodManagerProvider;

    /**
     * Cached task handed to FinishWizardActivity.
     */
    private Provider<AddDefaultLDAPServersTask> provideAddDefaultLDAPServersTaskProvider;

    /**
     * Cached task that the application object receives at injection.
     */
    private Provider<ImportStockCertificatesTask> provideImportStockCertificatesTaskProvider;

    private Provider<CacheCleaner> provideCacheCleanerProvider;

    private Provider<MemoryCleanerBroadcaster> provideMemoryCleanerBroadcasterProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        MainModule mainModuleParam, ReleaseModule releaseModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.mainModule = mainModuleParam;
      this.releaseModule = releaseModuleParam;
      // Runs after the three module fields are set. The switching providers read those fields
      // through singletonCImpl when get is called, not at construction.
      initialize(applicationContextModuleParam, mainModuleParam, releaseModuleParam);

    }

    private AccountSettings accountSettings() {
      // Not cached. Every call runs the factory with the cached SharedPreferences, Encryptor and
      // CalvoriaConst plus the application Context read straight from the module. Bindings 29 and
      // 39 and several activities call it.
      return MainModule_ProvideAccountSettingsFactory.provideAccountSettings(provideSharedPreferencesProvider.get(), provideEncryptorProvider.get(), provideCalvoriaConstProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private X509CertStoreExt rootStore() {
      // Uncached. Each caller runs the factory against the shared connection source:
      // TrustAnchorBuilder, CertificateWorkflow, PKISecurityServicesFactory,
      // ImportStockCertificatesTask and some activities each get their own call's result.
      return MainModule_ProvideRootStoreFactory.provideRootStore(mainModule, connectionSourceProvider.get());
    }

    private X509CertStoreExt certificateStore() {
      // Uncached. Called when building KeyAndCertStore (binding 14) and
      // ImportStockCertificatesTask (binding 50).
      return MainModule_ProvideCertificateStoreFactory.provideCertificateStore(mainModule, connectionSourceProvider.get());
    }

    private PasswordProvider passwordProvider() {
      // Passes the KeyStoreSettings provider itself rather than its value. KeyStoreSettings is
      // built only when the receiver calls get, not when this method runs. The other three inputs
      // are resolved now.
      return ReleaseModule_ProvidePasswordProviderFactory.providePasswordProvider(releaseModule, provideKeyStoreSettingsProvider, contextProvider.get(), providePassphraseEncryptorProvider.get(), provideKeyStorePasswordManagerProvider.get());
    }

    private X509CertStoreExt tempStore() {
      // Uncached temp store over the shared connection source. Certificate views, imports and
      // search each call it during injection.
      return MainModule_ProvideTempStoreFactory.provideTempStore(mainModule, connectionSourceProvider.get());
    }

    private SystemSettings systemSettings() {
      // Uncached. It reads the application Context straight from the module rather than through
      // contextProvider.
      return MainModule_ProvideSystemSettingsFactory.provideSystemSettings(provideSharedPreferencesProvider.get(), provideEncryptorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private SMTPAccountSettings sMTPAccountSettings() {
      // Uncached. Built from cached SharedPreferences and Encryptor.
      return MainModule_ProvideSMTPAccountSettingsFactory.provideSMTPAccountSettings(mainModule, provideSharedPreferencesProvider.get(), provideEncryptorProvider.get());
    }

    private SMIMESettings sMIMESettings() {
      // Uncached, and built from the same two inputs as the SMTP settings.
      return MainModule_ProvideSMIMESettingsFactory.provideSMIMESettings(mainModule, provideSharedPreferencesProvider.get(), provideEncryptorProvider.get());
    }

    private CRLDownloader cRLDownloader() {
      // Its only caller is binding 45. Since that binding is cached, this normally runs once per
      // component, and it builds the ScheduledExecutorService and CRLSettings on first use.
      return MainModule_ProvideCRLDownloaderFactory.provideCRLDownloader(mainModule, provideScheduledExecutorServiceProvider.get(), provideCRLSettingsProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final MainModule mainModuleParam, final ReleaseModule releaseModuleParam) {
      // This binding runs through MainModule.context and is separate from the application Context
      // that most cases read straight from applicationContextModule. CalvoriaConst, MessageCache,
      // CacheDirManager and PasswordProvider use this one, so changing either binding affects only
      // its own users.
      this.contextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(singletonCImpl, 1));
      // The fields are not assigned in id order. That is harmless because DoubleCheck and
      // SwitchingProvider call nothing during initialize. What matters is that all fields are set
      // before the first get, since each case reads other fields through singletonCImpl.
      this.provideCalvoriaConstProvider = DoubleCheck.provider(new SwitchingProvider<CalvoriaConst>(singletonCImpl, 0));
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 2));
      this.providePasswordGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<PasswordGenerator>(singletonCImpl, 4));
      // Encryptor (id 3) is assigned after PasswordGenerator (id 4). Its case reads that provider
      // only when get is called, so the order here does not matter.
      this.provideEncryptorProvider = DoubleCheck.provider(new SwitchingProvider<Encryptor>(singletonCImpl, 3));
      this.openHelperProvider = DoubleCheck.provider(new SwitchingProvider<OrmLiteSqliteOpenHelper>(singletonCImpl, 8));
      this.connectionSourceProvider = DoubleCheck.provider(new SwitchingProvider<ConnectionSource>(singletonCImpl, 7));
      this.provideCTLManagerProvider = DoubleCheck.provider(new SwitchingProvider<CTLManager>(singletonCImpl, 6));
      this.provideCTLProvider = DoubleCheck.provider(new SwitchingProvider<CTL>(singletonCImpl, 5));
      this.provideNamedBlobManagerProvider = DoubleCheck.provider(new SwitchingProvider<NamedBlobManager>(singletonCImpl, 10));
      this.provideCRLStoreProvider = DoubleCheck.provider(new SwitchingProvider<X509CRLStoreExt>(singletonCImpl, 9));
      this.provideCRLPathBuilderFactoryProvider = DoubleCheck.provider(new SwitchingProvider<CRLPathBuilderFactory>(singletonCImpl, 11));
      this.provideTrustAnchorBuilderProvider = DoubleCheck.provider(new SwitchingProvider<TrustAnchorBuilder>(singletonCImpl, 13));
      // KeyStore is assigned before KeyAndCertStore, which depends on it, although KeyAndCertStore
      // has the lower id. Only the id in the constructor links a field to its case.
      this.provideKeyStoreProvider = DoubleCheck.provider(new SwitchingProvider<KeyStore>(singletonCImpl, 15));
      this.provideKeyStoreSettingsProvider = DoubleCheck.provider(new SwitchingProvider<KeyStoreSettings>(singletonCImpl, 16));
      this.providePassphraseEncryptorProvider = DoubleCheck.provider(new SwitchingProvider<PassphraseEncryptor>(singletonCImpl, 17));
      this.provideKeyStorePasswordManagerProvider = DoubleCheck.provider(new SwitchingProvider<KeyStorePasswordManager>(singletonCImpl, 18));
      this.provideKeyAndCertStoreProvider = DoubleCheck.provider(new SwitchingProvider<KeyAndCertStore>(singletonCImpl, 14));
      this.provideCertificatePathBuilderFactoryProvider = DoubleCheck.provider(new SwitchingProvider<CertificatePathBuilderFactory>(singletonCImpl, 12));
      // Adding a binding means adding a field, an assignment here with a new id, and a matching
      // case in SwitchingProvider.get. An id without a case throws AssertionError when first used.
      this.transactionManagerProvider = DoubleCheck.provider(new SwitchingProvider<TransactionManager>(singletonCImpl, 19));
      this.provideCRLSettingsProvider = DoubleCheck.provider(new SwitchingProvider<CRLSettings>(singletonCImpl, 20));
      this.layoutInflaterProvider = DoubleCheck.provider(new SwitchingProvider<LayoutInflater>(singletonCImpl, 21));
      this.provideRevocationCheckerProvider = DoubleCheck.provider(new SwitchingProvider<RevocationChecker>(singletonCImpl, 23));
      // Id 22's case calls provideRevocationCheckerProvider.get, and that field is assigned on the
      // line above.
      this.providePKITrustCheckCertificateValidatorFactoryProvider = DoubleCheck.provider(new SwitchingProvider<PKITrustCheckCertificateValidatorFactory>(singletonCImpl, 22));
      this.provideKeyAndCertificateWorkflowProvider = DoubleCheck.provider(new SwitchingProvider<KeyAndCertificateWorkflow>(singletonCImpl, 24));
      this.provideCertificateWorkflowProvider = DoubleCheck.provider(new SwitchingProvider<CertificateWorkflow>(singletonCImpl, 25));
      this.provideContactsManagerProvider = DoubleCheck.provider(new SwitchingProvider<ContactsManager>(singletonCImpl, 26));
      this.providePKISecurityServicesFactoryProvider = DoubleCheck.provider(new SwitchingProvider<PKISecurityServicesFactory>(singletonCImpl, 28));
      this.provideEncryptionCertificateSelectorProvider = DoubleCheck.provider(new SwitchingProvider<EncryptionCertificateSelector>(singletonCImpl, 27));
      this.providePersonalCertificateManagerProvider = DoubleCheck.provider(new SwitchingProvider<PersonalCertificateManager>(singletonCImpl, 29));
      this.provideMailResolverProvider = DoubleCheck.provider(new SwitchingProvider<MailResolver>(singletonCImpl, 30));
      this.contentResolverProvider = DoubleCheck.provider(new SwitchingProvider<ContentResolver>(singletonCImpl, 31));
      this.provideRandomGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<RandomGenerator>(singletonCImpl, 35));
      this.provideIDGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<IDGenerator>(singletonCImpl, 34));
      this.provideCacheDirManagerProvider = DoubleCheck.provider(new SwitchingProvider<CacheDirManager>(singletonCImpl, 33));
      this.provideMessageCacheProvider = DoubleCheck.provider(new SwitchingProvider<MessageCache>(singletonCImpl, 32));
      this.provideMessageHandlerChainProvider = DoubleCheck.provider(new SwitchingProvider<MessageHandlerChain>(singletonCImpl, 36));
      this.provideMimeTypesProvider = DoubleCheck.provider(new SwitchingProvider<MimeTypes>(singletonCImpl, 38));
      this.provideIntentBuilderProvider = DoubleCheck.provider(new SwitchingProvider<IntentBuilder>(singletonCImpl, 37));
      this.provideOAuthSenderProvider = DoubleCheck.provider(new SwitchingProvider<OAuthSender>(singletonCImpl, 39));
      this.provideJavamailSenderProvider = DoubleCheck.provider(new SwitchingProvider<JavamailSender>(singletonCImpl, 40));
      this.provideSerialNumberGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<SerialNumberGenerator>(singletonCImpl, 41));
      this.provideLDAPServerSettingsManagerProvider = DoubleCheck.provider(new SwitchingProvider<LDAPServerSettingsManager>(singletonCImpl, 42));
      this.provideLogManagerProvider = DoubleCheck.provider(new SwitchingProvider<LogManager>(singletonCImpl, 43));
      this.provideCRLStoreUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<CRLStoreUpdater>(singletonCImpl, 44));
      this.provideCRLStoreUpdaterParametersBuilderProvider = DoubleCheck.provider(new SwitchingProvider<CRLStoreUpdaterParametersBuilder>(singletonCImpl, 45));
      this.provideScheduledExecutorServiceProvider = DoubleCheck.provider(new SwitchingProvider<ScheduledExecutorService>(singletonCImpl, 46));
      this.provideCRLStoreMaintainerProvider = DoubleCheck.provider(new SwitchingProvider<CRLStoreMaintainer>(singletonCImpl, 47));
      this.inputMethodManagerProvider = DoubleCheck.provider(new SwitchingProvider<InputMethodManager>(singletonCImpl, 48));
      this.provideAddDefaultLDAPServersTaskProvider = DoubleCheck.provider(new SwitchingProvider<AddDefaultLDAPServersTask>(singletonCImpl, 49));
      this.provideImportStockCertificatesTaskProvider = DoubleCheck.provider(new SwitchingProvider<ImportStockCertificatesTask>(singletonCImpl, 50));
      this.provideCacheCleanerProvider = DoubleCheck.provider(new SwitchingProvider<CacheCleaner>(singletonCImpl, 51));
      // The last assignment. After this line every provider field is non-null, so a get on any of
      // them can succeed.
      this.provideMemoryCleanerBroadcasterProvider = DoubleCheck.provider(new SwitchingProvider<MemoryCleanerBroadcaster>(singletonCImpl, 52));
    }

    /**
     * The application receives the stock certificate import and the two cache cleaners, so that
     * they start with the app.
     */
    @Override
    public void injectCalvoriaApplication(CalvoriaApplication calvoriaApplication) {
      injectCalvoriaApplication2(calvoriaApplication);
    }

    private CalvoriaApplication injectCalvoriaApplication2(CalvoriaApplication instance) {
      // Getting the task here builds certificateStore(), rootStore(), TransactionManager and the
      // Context of binding 1. So the OrmLite helper and connection source are built while the
      // application is being injected.
      CalvoriaApplication_MembersInjector.injectImportStockCertificatesTask(instance, provideImportStockCertificatesTaskProvider.get());
      // Built from binding 1's Context only.
      CalvoriaApplication_MembersInjector.injectCacheCleaner(instance, provideCacheCleanerProvider.get());
      CalvoriaApplication_MembersInjector.injectMemoryCleanerBroadcaster(instance, provideMemoryCleanerBroadcasterProvider.get());
      return instance;
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set supplies no override value for the fragment context flag, so the library's
      // default behaviour applies.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each retained component created through this builder gets its own lifecycle cache, and
      // they all share this root component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components are parented directly to the root component.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * One class serves every root binding. The id, fixed in initialize, picks which factory call
     * get makes, and dependencies are read through singletonCImpl's cached providers or uncached
     * methods at that moment.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // The cast to T is unchecked. Each field's declared type must match what its id's case
        // returns, or a ClassCastException appears at the first use.
        switch (id) {
          case 0: // com.calvoria.android.application.CalvoriaConst 
          // The Context comes from binding 1, so the first CalvoriaConst request builds that
          // Context first.
          return (T) MainModule_ProvideCalvoriaConstFactory.provideCalvoriaConst(singletonCImpl.mainModule, singletonCImpl.contextProvider.get());

          case 1: // android.content.Context 
          // Passes the application Context through MainModule.context. DoubleCheck caches the
          // result like any other binding.
          return (T) MainModule_ContextFactory.context(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // android.content.SharedPreferences 
          // The factory receives only the Context, with no module instance.
          return (T) MainModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // mitm.common.security.crypto.Encryptor 
          // For a first request, this builds PasswordGenerator (case 4) and SharedPreferences
          // (case 2). The Encryptor then feeds the settings objects, PassphraseEncryptor and
          // PKISecurityServicesFactory.
          return (T) MainModule_ProvideEncryptorFactory.provideEncryptor(singletonCImpl.mainModule, singletonCImpl.providePasswordGeneratorProvider.get(), singletonCImpl.provideSharedPreferencesProvider.get());

          case 4: // mitm.common.security.password.PasswordGenerator 
          // Takes neither a module nor any dependency.
          return (T) MainModule_ProvidePasswordGeneratorFactory.providePasswordGenerator();

          case 5: // mitm.common.security.ctl.CTL 
          // For a first request the chain runs 5 → 6 → 7 → 8 → application Context, and every step
          // is cached for later callers.
          return (T) MainModule_ProvideCTLFactory.provideCTL(singletonCImpl.mainModule, singletonCImpl.provideCTLManagerProvider.get());

          case 6: // mitm.common.security.ctl.CTLManager 
          return (T) MainModule_ProvideCTLManagerFactory.provideCTLManager(singletonCImpl.mainModule, singletonCImpl.connectionSourceProvider.get());

          case 7: // com.j256.ormlite.support.ConnectionSource 
          // Wraps the cached OrmLite helper. Every store built on this source therefore uses that
          // helper.
          return (T) MainModule_ConnectionSourceFactory.connectionSource(singletonCImpl.mainModule, singletonCImpl.openHelperProvider.get());

          case 8: // com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper 
          // Reads the application Context straight from ApplicationContextModule.
          return (T) MainModule_OpenHelperFactory.openHelper(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // mitm.common.security.crlstore.X509CRLStoreExt 
          // The NamedBlobManager and the connection source it receives are the same cached objects
          // the LDAP settings manager uses.
          return (T) MainModule_ProvideCRLStoreFactory.provideCRLStore(singletonCImpl.mainModule, singletonCImpl.provideNamedBlobManagerProvider.get(), singletonCImpl.connectionSourceProvider.get());

          case 10: // mitm.common.properties.NamedBlobManager 
          return (T) MainModule_ProvideNamedBlobManagerFactory.provideNamedBlobManager(singletonCImpl.mainModule, singletonCImpl.connectionSourceProvider.get());

          case 11: // mitm.common.security.crl.CRLPathBuilderFactory 
          // Needs the certificate path-builder factory. A first CRL path request therefore also
          // builds TrustAnchorBuilder and the whole KeyAndCertStore chain.
          return (T) MainModule_ProvideCRLPathBuilderFactoryFactory.provideCRLPathBuilderFactory(singletonCImpl.mainModule, singletonCImpl.provideCertificatePathBuilderFactoryProvider.get());

          case 12: // mitm.common.security.certpath.CertificatePathBuilderFactory 
          // Combines a trust anchor builder, which sits over a root store, with the
          // key-and-certificate store. Both are cached inputs.
          return (T) MainModule_ProvideCertificatePathBuilderFactoryFactory.provideCertificatePathBuilderFactory(singletonCImpl.mainModule, singletonCImpl.provideTrustAnchorBuilderProvider.get(), singletonCImpl.provideKeyAndCertStoreProvider.get());

          case 13: // mitm.common.security.certpath.TrustAnchorBuilder 
          // Calls rootStore() once, when this binding is first built. The builder keeps that
          // result for the life of the component.
          return (T) MainModule_ProvideTrustAnchorBuilderFactory.provideTrustAnchorBuilder(singletonCImpl.mainModule, singletonCImpl.rootStore());

          case 14: // mitm.common.security.KeyAndCertStore 
          // Four inputs. certificateStore() and passwordProvider() are called only during this
          // first build. KeyStore is binding 15, and passwordProvider() pulls in bindings 1, 17
          // and 18.
          return (T) MainModule_ProvideKeyAndCertStoreFactory.provideKeyAndCertStore(singletonCImpl.mainModule, singletonCImpl.certificateStore(), singletonCImpl.provideKeyStoreProvider.get(), singletonCImpl.passwordProvider());

          case 15: // java.security.KeyStore 
          // PBEncryption is obtained inline here, and again separately in case 18. No field here
          // caches it.
          return (T) MainModule_ProvideKeyStoreFactory.provideKeyStore(singletonCImpl.mainModule, singletonCImpl.connectionSourceProvider.get(), MainModule_ProvidePBEncryptionFactory.providePBEncryption(singletonCImpl.mainModule));

          case 16: // com.calvoria.android.application.settings.KeyStoreSettings 
          // Built from cached SharedPreferences and Encryptor. Callers that take the provider
          // reach this same instance.
          return (T) MainModule_ProvideKeyStoreSettingsFactory.provideKeyStoreSettings(singletonCImpl.mainModule, singletonCImpl.provideSharedPreferencesProvider.get(), singletonCImpl.provideEncryptorProvider.get());

          case 17: // com.calvoria.android.application.other.PassphraseEncryptor 
          // Needs only the cached Encryptor.
          return (T) MainModule_ProvidePassphraseEncryptorFactory.providePassphraseEncryptor(singletonCImpl.provideEncryptorProvider.get());

          case 18: // com.calvoria.android.application.other.KeyStorePasswordManager 
          // Like passwordProvider(), it receives the KeyStoreSettings provider rather than its
          // value. It also gets its own inline PBEncryption and the cached PasswordGenerator.
          return (T) MainModule_ProvideKeyStorePasswordManagerFactory.provideKeyStorePasswordManager(singletonCImpl.mainModule, singletonCImpl.provideKeyStoreSettingsProvider, MainModule_ProvidePBEncryptionFactory.providePBEncryption(singletonCImpl.mainModule), singletonCImpl.providePasswordGeneratorProvider.get());

          case 19: // com.j256.ormlite.misc.TransactionManager 
          // Built on the same cached OrmLite helper as the connection source in case 7.
          return (T) MainModule_TransactionManagerFactory.transactionManager(singletonCImpl.mainModule, singletonCImpl.openHelperProvider.get());

          case 20: // com.calvoria.android.application.settings.CRLSettings 
          // Built from SharedPreferences and Encryptor. The downloader made by cRLDownloader()
          // reads this same cached object.
          return (T) MainModule_ProvideCRLSettingsFactory.provideCRLSettings(singletonCImpl.mainModule, singletonCImpl.provideSharedPreferencesProvider.get(), singletonCImpl.provideEncryptorProvider.get());

          case 21: // android.view.LayoutInflater 
          // Built once from the application Context, and shared by every activity that takes an
          // inflater.
          return (T) MainModule_LayoutInflaterFactory.layoutInflater(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory 
          // Pulls in the certificate path-builder factory (12), the revocation checker (23) and
          // the CTL manager (6).
          return (T) MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory.providePKITrustCheckCertificateValidatorFactory(singletonCImpl.mainModule, singletonCImpl.provideCertificatePathBuilderFactoryProvider.get(), singletonCImpl.provideRevocationCheckerProvider.get(), singletonCImpl.provideCTLManagerProvider.get());

          case 23: // mitm.common.security.crl.RevocationChecker 
          // Builds on the cached CRL store, so a revocation check reads the same store that CRL
          // imports and updates write to.
          return (T) MainModule_ProvideRevocationCheckerFactory.provideRevocationChecker(singletonCImpl.mainModule, singletonCImpl.provideCRLStoreProvider.get());

          case 24: // com.calvoria.android.common.workflow.KeyAndCertificateWorkflow 
          // The store and the path-builder factory are both cached. The second one depends on the
          // first through case 12.
          return (T) MainModule_ProvideKeyAndCertificateWorkflowFactory.provideKeyAndCertificateWorkflow(singletonCImpl.mainModule, singletonCImpl.provideKeyAndCertStoreProvider.get(), singletonCImpl.provideCertificatePathBuilderFactoryProvider.get());

          case 25: // com.calvoria.android.common.workflow.CertificateWorkflow 
          // Takes a rootStore() result fixed at first build. It does not share that object with
          // TrustAnchorBuilder's own call.
          return (T) MainModule_ProvideCertificateWorkflowFactory.provideCertificateWorkflow(singletonCImpl.mainModule, singletonCImpl.rootStore());

          case 26: // com.calvoria.android.common.contacts.ContactsManager 
          // Reads the application Context straight from the module.
          return (T) MainModule_ProvideContactsManagerFactory.provideContactsManager(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // mitm.common.security.smime.selector.EncryptionCertificateSelector 
          // The first selector request builds PKISecurityServicesFactory (case 28) and everything
          // it needs.
          return (T) MainModule_ProvideEncryptionCertificateSelectorFactory.provideEncryptionCertificateSelector(singletonCImpl.mainModule, singletonCImpl.providePKISecurityServicesFactoryProvider.get());

          case 28: // mitm.common.security.PKISecurityServicesFactory 
          // Nine inputs besides the module. A first request builds nearly the whole security
          // graph: the key-and-certificate store, the CRL store, trust anchors, revocation
          // checking, the Encryptor, both path-builder factories and the validator factory, plus
          // one rootStore() call.
          return (T) MainModule_ProvidePKISecurityServicesFactoryFactory.providePKISecurityServicesFactory(singletonCImpl.mainModule, singletonCImpl.provideKeyAndCertStoreProvider.get(), singletonCImpl.rootStore(), singletonCImpl.provideCRLStoreProvider.get(), singletonCImpl.provideTrustAnchorBuilderProvider.get(), singletonCImpl.provideRevocationCheckerProvider.get(), singletonCImpl.provideEncryptorProvider.get(), singletonCImpl.provideCertificatePathBuilderFactoryProvider.get(), singletonCImpl.provideCRLPathBuilderFactoryProvider.get(), singletonCImpl.providePKITrustCheckCertificateValidatorFactoryProvider.get());

          case 29: // com.calvoria.android.application.other.PersonalCertificateManager 
          // Receives one accountSettings() result at build time, along with the cached security
          // factory, validator factory and store.
          return (T) MainModule_ProvidePersonalCertificateManagerFactory.providePersonalCertificateManager(singletonCImpl.mainModule, singletonCImpl.accountSettings(), singletonCImpl.providePKISecurityServicesFactoryProvider.get(), singletonCImpl.providePKITrustCheckCertificateValidatorFactoryProvider.get(), singletonCImpl.provideKeyAndCertStoreProvider.get());

          case 30: // com.calvoria.android.common.mail.MailResolver 
          // Built from the application Context, not from binding 1.
          return (T) MainModule_ProvideMailResolverFactory.provideMailResolver(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // android.content.ContentResolver 
          return (T) MainModule_ContentResolverFactory.contentResolver(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.calvoria.android.common.cache.MessageCache 
          // Shares the cached IDGenerator (34) with CacheDirManager (33). Both are built from
          // binding 1's Context.
          return (T) MainModule_ProvideMessageCacheFactory.provideMessageCache(singletonCImpl.mainModule, singletonCImpl.contextProvider.get(), singletonCImpl.provideCacheDirManagerProvider.get(), singletonCImpl.provideIDGeneratorProvider.get());

          case 33: // com.calvoria.android.common.cache.CacheDirManager 
          return (T) MainModule_ProvideCacheDirManagerFactory.provideCacheDirManager(singletonCImpl.mainModule, singletonCImpl.contextProvider.get(), singletonCImpl.provideIDGeneratorProvider.get());

          case 34: // mitm.common.util.IDGenerator 
          // The generator is built from the cached RandomGenerator of case 35.
          return (T) MainModule_ProvideIDGeneratorFactory.provideIDGenerator(singletonCImpl.mainModule, singletonCImpl.provideRandomGeneratorProvider.get());

          case 35: // mitm.common.security.crypto.RandomGenerator 
          return (T) MainModule_ProvideRandomGeneratorFactory.provideRandomGenerator(singletonCImpl.mainModule);

          case 36: // mitm.common.mail.handler.MessageHandlerChain 
          // Needs the security services factory and the key-and-certificate workflow. Both message
          // activities share this one chain.
          return (T) MainModule_ProvideMessageHandlerChainFactory.provideMessageHandlerChain(singletonCImpl.mainModule, singletonCImpl.providePKISecurityServicesFactoryProvider.get(), singletonCImpl.provideKeyAndCertificateWorkflowProvider.get());

          case 37: // com.calvoria.android.common.util.IntentBuilder 
          // Combines the cached ContentResolver with MimeTypes (case 38).
          return (T) MainModule_ProvideIntentBuilderFactory.provideIntentBuilder(singletonCImpl.mainModule, singletonCImpl.contentResolverProvider.get(), singletonCImpl.provideMimeTypesProvider.get());

          case 38: // mitm.common.mime.MimeTypes 
          return (T) MainModule_ProvideMimeTypesFactory.provideMimeTypes(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // com.calvoria.android.application.oauth.OAuthSender 
          // Receives one accountSettings() result when first built. Since the sender is cached, it
          // keeps that object for the life of the component.
          return (T) MainModule_ProvideOAuthSenderFactory.provideOAuthSender(singletonCImpl.mainModule, singletonCImpl.accountSettings());

          case 40: // com.calvoria.android.application.javamailsend.JavamailSender 
          // Holds the sMTPAccountSettings() result from its first build, for as long as the sender
          // stays cached.
          return (T) MainModule_ProvideJavamailSenderFactory.provideJavamailSender(singletonCImpl.mainModule, singletonCImpl.sMTPAccountSettings());

          case 41: // mitm.common.security.certificate.SerialNumberGenerator 
          // Takes only the module.
          return (T) MainModule_ProvideSerialNumberGeneratorFactory.provideSerialNumberGenerator(singletonCImpl.mainModule);

          case 42: // com.calvoria.android.common.directory.LDAPServerSettingsManager 
          // Uses the same cached NamedBlobManager as the CRL store in case 9.
          return (T) MainModule_ProvideLDAPServerSettingsManagerFactory.provideLDAPServerSettingsManager(singletonCImpl.mainModule, singletonCImpl.provideNamedBlobManagerProvider.get());

          case 43: // com.calvoria.android.common.logging.LogManager 
          return (T) MainModule_ProvideLogManagerFactory.provideLogManager(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // mitm.common.security.crl.CRLStoreUpdater 
          // Built from the cached parameters builder. A first request goes on to build cases 45,
          // 46, 47, 20 and 28.
          return (T) MainModule_ProvideCRLStoreUpdaterFactory.provideCRLStoreUpdater(singletonCImpl.mainModule, singletonCImpl.provideCRLStoreUpdaterParametersBuilderProvider.get());

          case 45: // mitm.common.security.crl.CRLStoreUpdaterParametersBuilder 
          // The only caller of cRLDownloader(). It also shares the cached CRLStoreMaintainer that
          // ImportCRLsActivity receives.
          return (T) MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory.provideCRLStoreUpdaterParametersBuilder(singletonCImpl.mainModule, singletonCImpl.providePKISecurityServicesFactoryProvider.get(), singletonCImpl.cRLDownloader(), singletonCImpl.provideCRLStoreMaintainerProvider.get());

          case 46: // java.util.concurrent.ScheduledExecutorService 
          return (T) MainModule_ProvideScheduledExecutorServiceFactory.provideScheduledExecutorService(singletonCImpl.mainModule);

          case 47: // mitm.common.security.crl.CRLStoreMaintainer 
          // Combines the cached CRL store with the CRL path-builder factory, which in turn brings
          // in the certificate path chain.
          return (T) MainModule_ProvideCRLStoreMaintainerFactory.provideCRLStoreMaintainer(singletonCImpl.mainModule, singletonCImpl.provideCRLStoreProvider.get(), singletonCImpl.provideCRLPathBuilderFactoryProvider.get());

          case 48: // android.view.inputmethod.InputMethodManager 
          // Reads the application Context directly from ApplicationContextModule.
          return (T) MainModule_InputMethodManagerFactory.inputMethodManager(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 49: // com.calvoria.android.application.dagger.AddDefaultLDAPServersTask 
          // Gets the cached LDAP settings manager and transaction manager.
          return (T) MainModule_ProvideAddDefaultLDAPServersTaskFactory.provideAddDefaultLDAPServersTask(singletonCImpl.mainModule, singletonCImpl.provideLDAPServerSettingsManagerProvider.get(), singletonCImpl.transactionManagerProvider.get());

          case 50: // com.calvoria.android.application.dagger.ImportStockCertificatesTask 
          // Calls certificateStore() and rootStore() once each at first build, plus binding 1's
          // Context and the cached transaction manager.
          return (T) MainModule_ProvideImportStockCertificatesTaskFactory.provideImportStockCertificatesTask(singletonCImpl.mainModule, singletonCImpl.contextProvider.get(), singletonCImpl.certificateStore(), singletonCImpl.rootStore(), singletonCImpl.transactionManagerProvider.get());

          case 51: // com.calvoria.android.common.security.CacheCleaner 
          // Only binding 1's Context is needed.
          return (T) MainModule_ProvideCacheCleanerFactory.provideCacheCleaner(singletonCImpl.mainModule, singletonCImpl.contextProvider.get());

          case 52: // com.calvoria.android.common.util.MemoryCleanerBroadcaster 
          // Built from binding 1's Context, like the cache cleaner above.
          return (T) MainModule_ProvideMemoryCleanerBroadcasterFactory.provideMemoryCleanerBroadcaster(singletonCImpl.mainModule, singletonCImpl.contextProvider.get());

          // An id without a case, for example one assigned in initialize but never added here,
          // throws an AssertionError carrying that id on the first get.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
