/*
 * Defines the Dagger component tree behind the application's Hilt injection, with SingletonC as
 * the root and each nested abstract class as a subcomponent. Parent-child links exist only through
 * the small builder modules: each names one subcomponent and binds its Builder to the matching
 * Hilt builder type, so a component that installs the module can create that child. The nesting is
 * SingletonC over ServiceC and ActivityRetainedC, ActivityRetainedC over ActivityC and ViewModelC,
 * ActivityC over FragmentC and ViewC, and FragmentC over ViewWithFragmentC. A child sees all
 * bindings of its ancestors.
 */
package com.calvoria.android;

import com.calvoria.android.application.activity.AboutCalvoriaActivity_GeneratedInjector;
import com.calvoria.android.application.activity.AccountSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.AddCTLEntryActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CRLDetailsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CRLSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CRLViewActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CTLViewActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CertificateDetailsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CertificateViewActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ComposeMessageActivity_GeneratedInjector;
import com.calvoria.android.application.activity.CreateKeyAndCertificateActivity_GeneratedInjector;
import com.calvoria.android.application.activity.Calvoria_GeneratedInjector;
import com.calvoria.android.application.activity.DownloadCRLsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ExportKeyActivity_GeneratedInjector;
import com.calvoria.android.application.activity.GeneralSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.GmailOauthCallbackActivity_GeneratedInjector;
import com.calvoria.android.application.activity.HelpActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ImportCRLsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ImportCertificateActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ImportCertificatesActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ImportKeysActivity_GeneratedInjector;
import com.calvoria.android.application.activity.IntroActivity_GeneratedInjector;
import com.calvoria.android.application.activity.KeyStorePassphraseDialog_GeneratedInjector;
import com.calvoria.android.application.activity.KeyStoreSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.LDAPServerSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.LDAPServerSettingsListActivity_GeneratedInjector;
import com.calvoria.android.application.activity.NotRegisteredActivity_GeneratedInjector;
import com.calvoria.android.application.activity.SMIMESettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.SMTPAccountSettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.SearchCertificatesActivity_GeneratedInjector;
import com.calvoria.android.application.activity.SettingsActivity_GeneratedInjector;
import com.calvoria.android.application.activity.SimpleMessageBoxActivity_GeneratedInjector;
import com.calvoria.android.application.activity.ViewMessageActivity_GeneratedInjector;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog_GeneratedInjector;
import com.calvoria.android.application.dagger.MainModule;
import com.calvoria.android.application.dagger.ReleaseModule;
import com.calvoria.android.application.wizard.AccountWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.CertificateWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.FinishWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.GenerateCertificateWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.GmailAccountWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.ImportSystemCertificatesWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.SMTPAccountWizardActivity_GeneratedInjector;
import com.calvoria.android.application.wizard.StartWizardActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holds no state; it only groups the modules and components below, which refer to one another by
 * their nested names.
 */
public final class CalvoriaApplication_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated, since every other member is
   * a nested type.
   */
  private CalvoriaApplication_HiltComponents() {
  }

  /**
   * Installed in SingletonC; naming ServiceC under subcomponents makes it a child of the root, so
   * it inherits the MainModule and ReleaseModule bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets anything that asks for Hilt's generic ServiceComponentBuilder receive ServiceC's own
     * builder; this compiles only because ServiceC.Builder extends that type.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, and it is the root's only route toward activities, because ActivityC
   * hangs under ActivityRetainedC rather than directly under SingletonC.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Maps ActivityRetainedC's builder to the generic ActivityRetainedComponentBuilder type, which
     * the retained-component builder entry point on SingletonC works with.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC is created from a retained component and
   * inherits its bindings, not from the root directly.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC rather than
   * its child. View-model bindings therefore cannot depend on anything bound only in ActivityC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC sees activity-level bindings. Unlike ViewWithFragmentC, it
   * sees nothing from FragmentC.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, which places FragmentC one level below the activity component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC can be reached just through a fragment's
   * component, three levels below ActivityRetainedC.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * A leaf with no modules and no injector supertypes, so it adds no bindings beyond those
   * inherited from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installs the builder modules for ActivityC and ViewModelC plus Hilt's lifecycle module.
   * Implementing ActivityComponentBuilderEntryPoint lets code holding this component obtain an
   * activity builder from it.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extends ActivityRetainedComponentBuilder so that ActivityRetainedCBuilderModule can bind it
    // under that type.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The component through which the listed activity, wizard and dialog classes are injected, by
   * way of their ..._GeneratedInjector supertypes; a class not listed here has no injection method
   * on this component. The Hilt entry points let activity code reach the default view-model
   * factories and the fragment and view component builders. Its modules add FragmentC and ViewC as
   * children.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements AboutCalvoriaActivity_GeneratedInjector,
      AccountSettingsActivity_GeneratedInjector,
      AddCTLEntryActivity_GeneratedInjector,
      CRLDetailsActivity_GeneratedInjector,
      CRLSettingsActivity_GeneratedInjector,
      CRLViewActivity_GeneratedInjector,
      CTLViewActivity_GeneratedInjector,
      CertificateDetailsActivity_GeneratedInjector,
      CertificateViewActivity_GeneratedInjector,
      ComposeMessageActivity_GeneratedInjector,
      CreateKeyAndCertificateActivity_GeneratedInjector,
      Calvoria_GeneratedInjector,
      DownloadCRLsActivity_GeneratedInjector,
      ExportKeyActivity_GeneratedInjector,
      GeneralSettingsActivity_GeneratedInjector,
      GmailOauthCallbackActivity_GeneratedInjector,
      HelpActivity_GeneratedInjector,
      ImportCRLsActivity_GeneratedInjector,
      ImportCertificateActivity_GeneratedInjector,
      ImportCertificatesActivity_GeneratedInjector,
      ImportKeysActivity_GeneratedInjector,
      IntroActivity_GeneratedInjector,
      KeyStorePassphraseDialog_GeneratedInjector,
      KeyStoreSettingsActivity_GeneratedInjector,
      LDAPServerSettingsActivity_GeneratedInjector,
      LDAPServerSettingsListActivity_GeneratedInjector,
      NotRegisteredActivity_GeneratedInjector,
      SMIMESettingsActivity_GeneratedInjector,
      SMTPAccountSettingsActivity_GeneratedInjector,
      SearchCertificatesActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      SimpleMessageBoxActivity_GeneratedInjector,
      ViewMessageActivity_GeneratedInjector,
      NewTaskKeyStorePassphraseDialog_GeneratedInjector,
      AccountWizardActivity_GeneratedInjector,
      CertificateWizardActivity_GeneratedInjector,
      FinishWizardActivity_GeneratedInjector,
      GenerateCertificateWizardActivity_GeneratedInjector,
      GmailAccountWizardActivity_GeneratedInjector,
      ImportSystemCertificatesWizardActivity_GeneratedInjector,
      SMTPAccountWizardActivity_GeneratedInjector,
      StartWizardActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Extends ActivityComponentBuilder, which is the type ActivityCBuilderModule binds it to.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Its single module is Hilt's view-model module, and it implements the factories entry point
   * from HiltViewModelFactory. It installs no builder modules, so no component is created below
   * it.
   */
  @Subcomponent(
      modules = HiltWrapper_HiltViewModelFactory_ViewModelModule.class
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A leaf under ActivityC with no modules and no injector supertypes, so every binding it offers
   * comes from ActivityC or that component's ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installs the builder module for ViewWithFragmentC and implements FragmentEntryPoint from
   * DefaultViewModelFactories. This mirrors ActivityC's ActivityEntryPoint one level down.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * The deepest leaf. It has no modules, so its bindings come from FragmentC, ActivityC,
   * ActivityRetainedC and SingletonC in turn.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MainModule.class,
          ReleaseModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements CalvoriaApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
