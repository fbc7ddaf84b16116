/*
 * Builds the app's object graph in the shape of a Hilt/Dagger component tree. AppComponent keeps
 * one memoized provider per network binding. Each provider is a SwitchingProvider whose id picks
 * the factory to call and the other providers to pull from first. Data flows from a logging
 * interceptor through a shared OkHttpClient, then per-service Retrofit adapters and API
 * interfaces, into four REST clients that inject() hands to the application. Activity-retained,
 * activity and view-model components come from nested builders and keep a reference to the
 * AppComponent, so view models draw on the same app-wide clients. initialize must assign every
 * provider field before any get() runs.
 */
package com.talrenix;

import android.app.Activity;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.talrenix.rest.StreamingAuthenticator;
import com.talrenix.rest.clients.BarillianceRestClient;
import com.talrenix.rest.clients.ServicesCDLRestClient;
import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.rest.services.BarillianceApiRest;
import com.talrenix.rest.services.ServicesCDLEcommerceApiRest;
import com.talrenix.rest.services.ServicesReaderJsonApiRest;
import com.talrenix.rest.services.ServicesReaderXmlApiRest;
import com.talrenix.rest.services.ServicesTalrenixApiRest;
import com.talrenix.rest.services.StreamingApiRest;
import com.talrenix.rest.utils.SecurityConfigUtils;
import com.talrenix.ui.base.BaseViewModel;
import com.talrenix.ui.bookdetail.BookDetailActivity;
import com.talrenix.ui.bookdetail.BookDetailViewModel;
import com.talrenix.ui.collection.CollectionActivity;
import com.talrenix.ui.collection.CollectionViewModel;
import com.talrenix.ui.filter.FiltersActivity;
import com.talrenix.ui.filter.FiltersViewModel;
import com.talrenix.ui.landing.LandingViewModel;
import com.talrenix.ui.login.LoginActivity;
import com.talrenix.ui.login.LoginViewModel;
import com.talrenix.ui.myaccount.MyAccountActivity;
import com.talrenix.ui.myaccount.MyAccountViewModel;
import com.talrenix.ui.privacypolicy.PrivacyPolicyActivity;
import com.talrenix.ui.privacypolicy.PrivacyPolicyViewModel;
import com.talrenix.ui.register.RegisterActivity;
import com.talrenix.ui.register.RegisterViewModel;
import com.talrenix.ui.settings.SettingsActivity;
import com.talrenix.ui.settings.SettingsViewModel;
import com.talrenix.ui.splash.SplashScreenActivity;
import com.talrenix.ui.splash.SplashScreenViewModel;
import com.talrenix.ui.statistics.StatisticsActivity;
import com.talrenix.ui.statistics.StatisticsViewModel;
import com.talrenix.ui.tutorial.TutorialActivity;
import com.talrenix.ui.tutorial.TutorialViewModel;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import unnamed.AppModule;
import unnamed.BarillianceApiRestFactory;
import unnamed.BarillianceRestAdapterFactory;
import unnamed.BarillianceRestClientFactory;
import unnamed.BaseActivityComponent;
import unnamed.BaseActivityComponentBuilder;
import unnamed.BaseActivityRetainedComponent;
import unnamed.BaseActivityRetainedComponentBuilder;
import unnamed.BaseAppComponent;
import unnamed.BaseViewModelComponent;
import unnamed.BaseViewModelComponentBuilder;
import unnamed.BaseViewModelKey;
import unnamed.BookDetailViewModelKey;
import unnamed.CollectionViewModelKey;
import unnamed.CoroutineDispatcherFactory;
import unnamed.FiltersViewModelKey;
import unnamed.HttpClientFactory;
import unnamed.LandingViewModelKey;
import unnamed.LoggingInterceptorFactory;
import unnamed.LoginViewModelKey;
import unnamed.MyAccountViewModelKey;
import unnamed.PrivacyPolicyViewModelKey;
import unnamed.RegisterViewModelKey;
import unnamed.SecurityConfigUtilsFactory;
import unnamed.ServicesCDLEcommerceApiRestFactory;
import unnamed.ServicesCDLRestAdapterFactory;
import unnamed.ServicesCDLRestClientFactory;
import unnamed.ServicesReaderJsonApiRestFactory;
import unnamed.ServicesReaderJsonRestAdapterFactory;
import unnamed.ServicesReaderXmlApiRestFactory;
import unnamed.ServicesReaderXmlRestAdapterFactory;
import unnamed.ServicesRestClientFactory;
import unnamed.ServicesTalrenixApiRestFactory;
import unnamed.ServicesTalrenixRestAdapterFactory;
import unnamed.SettingsViewModelKey;
import unnamed.SplashScreenViewModelKey;
import unnamed.StatisticsViewModelKey;
import unnamed.StreamingApiRestFactory;
import unnamed.StreamingAuthenticatorFactory;
import unnamed.StreamingHttpClientFactory;
import unnamed.StreamingRestAdapterFactory;
import unnamed.StreamingRestClientFactory;
import unnamed.TalrenixAppInjector;
import unnamed.TutorialViewModelKey;
import unnamed.ViewModelFactories;
import unnamed.ViewModelFactoriesCreator;

public final class AppComponent extends BaseAppComponent {
  /**
   * Passed as the first argument to every factory in SwitchingProvider.get; when Builder.build
   * finds it unset, a fresh AppModule is supplied.
   */
  public final AppModule applicationModule;

  /**
   * Set by the field initializer, which runs before the constructor body, so initialize can
   * already hand a non-null reference to each SwitchingProvider.
   */
  public final AppComponent self = this;

  /**
   * Each Provider field below is assigned once in initialize and wrapped by DoubleCheck, so its
   * first get() builds the value and every later get() returns that same instance for the life of
   * this component.
   */
  public Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public Provider<OkHttpClient> httpClientProvider;

  public Provider<Retrofit> barillianceRetrofitProvider;

  public Provider<BarillianceApiRest> barillianceApiProvider;

  public Provider<BarillianceRestClient> barillianceRestClientProvider;

  public Provider<Retrofit> servicesCDLRetrofitProvider;

  public Provider<ServicesCDLEcommerceApiRest> servicesCDLEcommerceApiProvider;

  public Provider<ServicesCDLRestClient> servicesCDLRestClientProvider;

  public Provider<SecurityConfigUtils> securityConfigUtilsProvider;

  public Provider<Retrofit> servicesTalrenixRetrofitProvider;

  public Provider<ServicesTalrenixApiRest> servicesTalrenixApiProvider;

  public Provider<Retrofit> servicesReaderJsonRetrofitProvider;

  public Provider<ServicesReaderJsonApiRest> servicesReaderJsonApiProvider;

  public Provider<Retrofit> servicesReaderXmlRetrofitProvider;

  public Provider<ServicesReaderXmlApiRest> servicesReaderXmlApiProvider;

  public Provider<ServicesRestClient> servicesRestClientProvider;

  /**
   * A second OkHttpClient, derived from httpClientProvider in case 17; the streaming adapter (case
   * 20) and StreamingRestClient (case 16) both take this one, not the shared client.
   */
  public Provider<OkHttpClient> streamingHttpClientProvider;

  public Provider<StreamingAuthenticator> streamingAuthenticatorProvider;

  public Provider<Retrofit> streamingRetrofitProvider;

  public Provider<StreamingApiRest> streamingApiProvider;

  public Provider<StreamingRestClient> streamingRestClientProvider;

  public Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  /**
   * Source of both the Context used by SecurityConfigUtils in case 9 and the Application handed to
   * the view-model factory in ActivityComponent.
   */
  public final ApplicationContextModule contextModule;

  /**
   * Stores both modules first; the SwitchingProviders created in initialize read them back through
   * these fields when get() is first called.
   */
  public AppComponent(AppModule applicationModule,
      ApplicationContextModule contextModuleParam) {
    this.applicationModule = applicationModule;
    this.contextModule = contextModuleParam;
    initialize(applicationModule, contextModuleParam);

  }

  /**
   * Assigns providers leaves first, for example the interceptor (id 4) before the chain ending at
   * the Barilliance client (id 0), although nothing is built here. Every SwitchingProvider reads
   * its dependency fields only when get() is called, which can happen only after initialize has
   * returned.
   */
  public final void initialize(final AppModule applicationModuleParam,
      final ApplicationContextModule contextModuleParam) {
    this.loggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(self, 4));
    this.httpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(self, 3));
    this.barillianceRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 2));
    this.barillianceApiProvider = DoubleCheck.provider(new SwitchingProvider<BarillianceApiRest>(self, 1));
    this.barillianceRestClientProvider = DoubleCheck.provider(new SwitchingProvider<BarillianceRestClient>(self, 0));
    this.servicesCDLRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 7));
    this.servicesCDLEcommerceApiProvider = DoubleCheck.provider(new SwitchingProvider<ServicesCDLEcommerceApiRest>(self, 6));
    this.servicesCDLRestClientProvider = DoubleCheck.provider(new SwitchingProvider<ServicesCDLRestClient>(self, 5));
    this.securityConfigUtilsProvider = DoubleCheck.provider(new SwitchingProvider<SecurityConfigUtils>(self, 9));
    this.servicesTalrenixRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 11));
    this.servicesTalrenixApiProvider = DoubleCheck.provider(new SwitchingProvider<ServicesTalrenixApiRest>(self, 10));
    this.servicesReaderJsonRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 13));
    this.servicesReaderJsonApiProvider = DoubleCheck.provider(new SwitchingProvider<ServicesReaderJsonApiRest>(self, 12));
    this.servicesReaderXmlRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 15));
    this.servicesReaderXmlApiProvider = DoubleCheck.provider(new SwitchingProvider<ServicesReaderXmlApiRest>(self, 14));
    this.servicesRestClientProvider = DoubleCheck.provider(new SwitchingProvider<ServicesRestClient>(self, 8));
    this.streamingHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(self, 17));
    this.streamingAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<StreamingAuthenticator>(self, 18));
    this.streamingRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(self, 20));
    this.streamingApiProvider = DoubleCheck.provider(new SwitchingProvider<StreamingApiRest>(self, 19));
    this.streamingRestClientProvider = DoubleCheck.provider(new SwitchingProvider<StreamingRestClient>(self, 16));
    this.coroutineDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineDispatcher>(self, 21));
  }

  @Override
  public void inject(TalrenixApp talrenixApp) {
    injectTalrenixApp(talrenixApp);
  }

  /**
   * Calls get() on the four client providers in turn, and each first call builds that client's
   * whole chain. Id 0 asks for 1, which asks for 2, then 3, then 4, so the interceptor is created
   * first. The CDL client then walks 5, 6 and 7 and reuses the OkHttpClient already memoized for
   * id 3. If any factory throws, the clients set before it stay set and the later setters do not
   * run.
   */
  public final TalrenixApp injectTalrenixApp(TalrenixApp instance) {
    TalrenixAppInjector.injectBarillianceRestClient(instance, barillianceRestClientProvider.get());
    TalrenixAppInjector.injectServicesCDLRestClient(instance, servicesCDLRestClientProvider.get());
    TalrenixAppInjector.injectServicesRestClient(instance, servicesRestClientProvider.get());
    TalrenixAppInjector.injectStreamingRestClient(instance, streamingRestClientProvider.get());
    return instance;
  }

  /**
   * Returns a new builder on each call; every build() from it yields a separate
   * ActivityRetainedComponent that shares this AppComponent and its singletons.
   */
  @Override
  public BaseActivityRetainedComponentBuilder activityRetainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(self);
  }
  
  public static Builder builder() {
    return new Builder();
  }

  // Creates the binding selected by id on each call.
  public static final class SwitchingProvider<T> implements Provider<T> {
    public final AppComponent appComponent;

    /**
     * Selects the case in get(); valid values are 0 to 21, and any other value reaches the
     * AssertionError default.
     */
    public final int id;

    public SwitchingProvider(AppComponent appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    /**
     * Each case calls its factory with applicationModule plus the values of the providers it
     * depends on, so asking for one binding recursively builds its missing dependencies. The (T)
     * casts are unchecked: the id chosen in initialize must match the field's type parameter, or
     * the mismatch surfaces as a ClassCastException where the value is used.
     */
    @Override
    public T get() {
      switch (id) {
        case 0: // com.talrenix.rest.clients.BarillianceRestClient 
        return (T) BarillianceRestClientFactory.provide(appComponent.applicationModule, appComponent.barillianceApiProvider.get());

        case 1: // com.talrenix.rest.services.BarillianceApiRest 
        return (T) BarillianceApiRestFactory.provide(appComponent.applicationModule, appComponent.barillianceRetrofitProvider.get());

        case 2: // RestAdapter 
        return (T) BarillianceRestAdapterFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 3: // HttpClient 
        // The HttpClient behind the field named httpClientProvider. Ids 2, 7, 11, 13, 15 and 17 all
        // build on it.
        return (T) HttpClientFactory.provide(appComponent.applicationModule, appComponent.loggingInterceptorProvider.get());

        case 4: // okhttp3.logging.HttpLoggingInterceptor 
        // Depends only on the module, so it ends every chain that passes through id 3.
        return (T) LoggingInterceptorFactory.provide(appComponent.applicationModule);

        case 5: // com.talrenix.rest.clients.ServicesCDLRestClient 
        return (T) ServicesCDLRestClientFactory.provide(appComponent.applicationModule, appComponent.servicesCDLEcommerceApiProvider.get());

        case 6: // com.talrenix.rest.services.ServicesCDLEcommerceApiRest 
        // Goes through servicesCDLRetrofitProvider, which is id 7, the adapter built by
        // ServicesCDLRestAdapterFactory, not id 2.
        return (T) ServicesCDLEcommerceApiRestFactory.provide(appComponent.applicationModule, appComponent.servicesCDLRetrofitProvider.get());

        case 7: // RestAdapter 
        return (T) ServicesCDLRestAdapterFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 8: // com.talrenix.rest.clients.ServicesRestClient 
        // Pulls four bindings in argument order: 9, then 10 (through 11 and 3), 12 (through 13)
        // and 14 (through 15). The three API adapters all wrap the one OkHttpClient memoized for
        // id 3.
        return (T) ServicesRestClientFactory.provide(appComponent.applicationModule, appComponent.securityConfigUtilsProvider.get(), appComponent.servicesTalrenixApiProvider.get(), appComponent.servicesReaderJsonApiProvider.get(), appComponent.servicesReaderXmlApiProvider.get());

        case 9: // com.talrenix.rest.utils.SecurityConfigUtils 
        // The Context comes from the ApplicationContextModule passed to the builder, so this binding fails if
        // that module cannot supply one.
        return (T) SecurityConfigUtilsFactory.provide(appComponent.applicationModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule));

        case 10: // com.talrenix.rest.services.ServicesTalrenixApiRest 
        return (T) ServicesTalrenixApiRestFactory.provide(appComponent.applicationModule, appComponent.servicesTalrenixRetrofitProvider.get());

        case 11: // RestAdapter 
        return (T) ServicesTalrenixRestAdapterFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 12: // com.talrenix.rest.services.ServicesReaderJsonApiRest 
        return (T) ServicesReaderJsonApiRestFactory.provide(appComponent.applicationModule, appComponent.servicesReaderJsonRetrofitProvider.get());

        case 13: // RestAdapter 
        return (T) ServicesReaderJsonRestAdapterFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 14: // com.talrenix.rest.services.ServicesReaderXmlApiRest 
        return (T) ServicesReaderXmlApiRestFactory.provide(appComponent.applicationModule, appComponent.servicesReaderXmlRetrofitProvider.get());

        case 15: // RestAdapter 
        return (T) ServicesReaderXmlRestAdapterFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 16: // com.talrenix.rest.clients.StreamingRestClient 
        // Arguments are fetched left to right. Id 17 builds the streaming OkHttpClient from id 3,
        // and 18 builds the authenticator. Id 19 then asks for 20, which reuses the client 17
        // already memoized, so the OkHttpClient passed here and the one inside the streaming
        // Retrofit adapter are the same instance.
        return (T) StreamingRestClientFactory.provide(appComponent.applicationModule, appComponent.streamingHttpClientProvider.get(), appComponent.streamingAuthenticatorProvider.get(), appComponent.streamingApiProvider.get());

        case 17: // HttpClient 
        // Derives the streaming client from the shared one of id 3, so ids 3 and 4 are built on
        // the way if nothing has asked for them yet.
        return (T) StreamingHttpClientFactory.provide(appComponent.applicationModule, appComponent.httpClientProvider.get());

        case 18: // com.talrenix.rest.StreamingAuthenticator 
        // Needs nothing beyond the module; in this component only case 16 asks for it, not the
        // streaming adapter of id 20.
        return (T) StreamingAuthenticatorFactory.provide(appComponent.applicationModule);

        case 19: // com.talrenix.rest.services.StreamingApiRest 
        return (T) StreamingApiRestFactory.provide(appComponent.applicationModule, appComponent.streamingRetrofitProvider.get());

        case 20: // RestAdapter 
        // Uses the streaming OkHttpClient of id 17, unlike the other RestAdapter cases, which all
        // take id 3.
        return (T) StreamingRestAdapterFactory.provide(appComponent.applicationModule, appComponent.streamingHttpClientProvider.get());

        case 21: // kotlinx.coroutines.CoroutineDispatcher 
        // Depends only on the module; in this file only StatisticsViewModel asks for it.
        return (T) CoroutineDispatcherFactory.provide(appComponent.applicationModule);

        // Reached only when a SwitchingProvider was constructed with an id outside 0 to 21; the
        // bad id is carried in the error.
        default: throw new AssertionError(id);
      }
    }
  }

  public static final class Builder {
    /**
     * Public and has no setter, so it stays null unless assigned directly; build() then fills in a
     * new AppModule.
     */
    public AppModule applicationModule;

    /**
     * Required. Set through setContextModule, which rejects null, and checked again in build() for
     * the case where the setter was never called.
     */
    public ApplicationContextModule contextModule;

    public Builder() {
    }

    /**
     * AppModule is optional and defaults to a new instance. ApplicationContextModule has no default and must
     * be set before build().
     */
    public BaseAppComponent build() {
      if (applicationModule == null) {
        this.applicationModule = new AppModule();
      }
      // Rejects a builder whose ApplicationContextModule was never set, before any component is constructed.
      Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
      return new AppComponent(applicationModule, contextModule);
    }

    /**
     * Throws NullPointerException on null, so this setter can never leave the module cleared for
     * build().
     */
    public Builder setContextModule(ApplicationContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }

  public static final class ActivityRetainedComponentBuilder implements BaseActivityRetainedComponentBuilder {
    public final AppComponent appComponent;

    public ActivityRetainedComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Every call creates a separate ActivityRetainedComponent, each with its own memoized
     * lifecycle.
     */
    @Override
    public BaseActivityRetainedComponent build() {
      return new ActivityRetainedComponent(appComponent);
    }
  }

  public static final class ActivityRetainedComponent extends BaseActivityRetainedComponent {
    public final AppComponent appComponent;

    public final ActivityRetainedComponent self = this;

    /**
     * Raw Provider wrapped by DoubleCheck, so repeated calls to getActivityRetainedLifecycle on
     * one component return the same lifecycle object.
     */
    public Provider activityRetainedLifecycleProvider;

    public ActivityRetainedComponent(AppComponent appComponent) {
      this.appComponent = appComponent;
      initialize();

    }

    public final void initialize() {
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedSwitchingProvider<>(appComponent, self, 0));
    }

    /**
     * The provider is raw, so its Object result is cast; this throws ClassCastException if the
     * factory's value is not a RetainedLifecycleImpl.
     */
    @Override
    public RetainedLifecycleImpl getActivityRetainedLifecycle() {
      return (RetainedLifecycleImpl) activityRetainedLifecycleProvider.get();
    }

    /**
     * A new ActivityComponentBuilder per call; all activity components built from it share this
     * retained component and its lifecycle.
     */
    @Override
    public BaseActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponent, self);
    }

    public static final class ActivityRetainedSwitchingProvider<T> implements Provider<T> {
      public final AppComponent appComponent;

      public final ActivityRetainedComponent activityRetainedComponent;

      public final int id;

      public ActivityRetainedSwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponent activityRetainedComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Only id 0 is defined here; any other id throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Unlike the app-level providers, these are not wrapped in DoubleCheck, so every get()
   * constructs a fresh view model. Any client passed into one is still the app-wide memoized
   * instance.
   */
  public static final class ViewModelComponent extends BaseViewModelComponent {
    public final AppComponent appComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public final ViewModelComponent viewModelComponent = this;

    public Provider<BaseViewModel> baseViewModelProvider;

    public Provider<BookDetailViewModel> bookDetailViewModelProvider;

    public Provider<CollectionViewModel> collectionViewModelProvider;

    public Provider<FiltersViewModel> filtersViewModelProvider;

    public Provider<LandingViewModel> landingViewModelProvider;

    public Provider<LoginViewModel> loginViewModelProvider;

    public Provider<MyAccountViewModel> myAccountViewModelProvider;

    public Provider<PrivacyPolicyViewModel> privacyPolicyViewModelProvider;

    public Provider<RegisterViewModel> registerViewModelProvider;

    public Provider<SettingsViewModel> settingsViewModelProvider;

    public Provider<SplashScreenViewModel> splashScreenViewModelProvider;

    public Provider<StatisticsViewModel> statisticsViewModelProvider;

    public Provider<TutorialViewModel> tutorialViewModelProvider;

    public ViewModelComponent(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, SavedStateRegistryOwner savedStateHandleHolderParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      initialize(savedStateHandleHolderParam);

    }

    /**
     * Ids 0 to 12 follow the same order as the entries in getViewModelMap.
     */
    public final void initialize(final SavedStateRegistryOwner savedStateHandleHolderParam) {
      this.baseViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 0);
      this.bookDetailViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 1);
      this.collectionViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 2);
      this.filtersViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 3);
      this.landingViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 4);
      this.loginViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 5);
      this.myAccountViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 6);
      this.privacyPolicyViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 7);
      this.registerViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 8);
      this.settingsViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 9);
      this.splashScreenViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 10);
      this.statisticsViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 11);
      this.tutorialViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 12);
    }

    /**
     * Builds a fresh ImmutableMap on each call, keyed by fully qualified class name. The expected
     * size of 13 matches the thirteen entries, and a repeated key would make build() throw
     * IllegalArgumentException. The raw (Provider) casts let each typed provider sit in a
     * Provider<ViewModel> slot.
     */
    @Override
    public Map<String, Provider<ViewModel>> getViewModelMap() {
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(13)
          .put("com.talrenix.ui.base.BaseViewModel", (Provider) baseViewModelProvider)
          .put("com.talrenix.ui.bookdetail.BookDetailViewModel", (Provider) bookDetailViewModelProvider)
          .put("com.talrenix.ui.collection.CollectionViewModel", (Provider) collectionViewModelProvider)
          .put("com.talrenix.ui.filter.FiltersViewModel", (Provider) filtersViewModelProvider)
          .put("com.talrenix.ui.landing.LandingViewModel", (Provider) landingViewModelProvider)
          .put("com.talrenix.ui.login.LoginViewModel", (Provider) loginViewModelProvider)
          .put("com.talrenix.ui.myaccount.MyAccountViewModel", (Provider) myAccountViewModelProvider)
          .put("com.talrenix.ui.privacypolicy.PrivacyPolicyViewModel", (Provider) privacyPolicyViewModelProvider)
          .put("com.talrenix.ui.register.RegisterViewModel", (Provider) registerViewModelProvider)
          .put("com.talrenix.ui.settings.SettingsViewModel", (Provider) settingsViewModelProvider)
          .put("com.talrenix.ui.splash.SplashScreenViewModel", (Provider) splashScreenViewModelProvider)
          .put("com.talrenix.ui.statistics.StatisticsViewModel", (Provider) statisticsViewModelProvider)
          .put("com.talrenix.ui.tutorial.TutorialViewModel", (Provider) tutorialViewModelProvider)
          .build();
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponent appComponent;

      public final ActivityRetainedComponent activityRetainedComponent;

      public final ViewModelComponent viewModelComponent;

      /**
       * Index into get(): 0 to 12, one per view model.
       */
      public final int id;

      public SwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponent activityRetainedComponent,
          ViewModelComponent viewModelComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      /**
       * Only cases 5, 8 and 11 reach into the AppComponent. LoginViewModel and StatisticsViewModel
       * receive the same StreamingRestClient, because that provider is memoized for the whole app,
       * and RegisterViewModel receives the single ServicesRestClient. The first such request can
       * build a full client chain; for example, id 5 triggers app ids 16 to 20, plus 3 and 4 if
       * nothing has requested them yet.
       */
      @Override
      public T get() {
        switch (id) {
          case 0: // com.talrenix.ui.base.BaseViewModel 
          return (T) new BaseViewModel();

          case 1: // com.talrenix.ui.bookdetail.BookDetailViewModel 
          return (T) new BookDetailViewModel();

          case 2: // com.talrenix.ui.collection.CollectionViewModel 
          return (T) new CollectionViewModel();

          case 3: // com.talrenix.ui.filter.FiltersViewModel 
          return (T) new FiltersViewModel();

          case 4: // com.talrenix.ui.landing.LandingViewModel 
          return (T) new LandingViewModel();

          case 5: // com.talrenix.ui.login.LoginViewModel 
          return (T) new LoginViewModel(appComponent.streamingRestClientProvider.get());

          case 6: // com.talrenix.ui.myaccount.MyAccountViewModel 
          return (T) new MyAccountViewModel();

          case 7: // com.talrenix.ui.privacypolicy.PrivacyPolicyViewModel 
          return (T) new PrivacyPolicyViewModel();

          case 8: // com.talrenix.ui.register.RegisterViewModel 
          return (T) new RegisterViewModel(appComponent.servicesRestClientProvider.get());

          case 9: // com.talrenix.ui.settings.SettingsViewModel 
          return (T) new SettingsViewModel();

          case 10: // com.talrenix.ui.splash.SplashScreenViewModel 
          return (T) new SplashScreenViewModel();

          case 11: // com.talrenix.ui.statistics.StatisticsViewModel 
          // Arguments evaluate left to right, so the dispatcher of app id 21 is obtained before
          // the streaming client.
          return (T) new StatisticsViewModel(appComponent.coroutineDispatcherProvider.get(), appComponent.streamingRestClientProvider.get());

          case 12: // com.talrenix.ui.tutorial.TutorialViewModel 
          return (T) new TutorialViewModel();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  public static final class ActivityComponent extends BaseActivityComponent {
    public final AppComponent appComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public final ActivityComponent activityComponent = this;

    public ActivityComponent(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;


    }

    /**
     * Hands the factory three things: the Application from the context module, the set of 13
     * view-model keys, and a new ViewModelComponentBuilder tied to this activity's retained
     * component. No ViewModelComponent exists until that builder's build() is called, and build()
     * needs setSavedStateHandleHolder first.
     */
    @Override
    public ViewModelFactories.Factory getViewModelFactoryBuilder() {
      return ViewModelFactoriesCreator.create(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.contextModule), getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    /**
     * These inject methods have empty bodies, so injecting any of the eleven activities sets
     * nothing on it.
     */
    @Override
    public void inject(TutorialActivity tutorialActivity) {
    }

    @Override
    public void inject(PrivacyPolicyActivity privacyPolicyActivity) {
    }

    @Override
    public void inject(BookDetailActivity bookDetailActivity) {
    }

    @Override
    public void inject(SplashScreenActivity splashScreenActivity) {
    }

    @Override
    public void inject(LoginActivity loginActivity) {
    }

    @Override
    public void inject(StatisticsActivity statisticsActivity) {
    }

    @Override
    public void inject(MyAccountActivity myAccountActivity) {
    }

    @Override
    public void inject(RegisterActivity registerActivity) {
    }

    @Override
    public void inject(CollectionActivity collectionActivity) {
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
    }

    @Override
    public void inject(FiltersActivity filtersActivity) {
    }

    /**
     * Builds a new ImmutableSet of 13 keys on every call. ImmutableSet.of keeps only one of any
     * keys that compare equal, so the set would be smaller if two key providers returned the same
     * value.
     */
    public Set<String> getViewModelKeys() {
      return ImmutableSet.of(BaseViewModelKey.provide(), BookDetailViewModelKey.provide(), CollectionViewModelKey.provide(), FiltersViewModelKey.provide(), LandingViewModelKey.provide(), LoginViewModelKey.provide(), MyAccountViewModelKey.provide(), PrivacyPolicyViewModelKey.provide(), RegisterViewModelKey.provide(), SettingsViewModelKey.provide(), SplashScreenViewModelKey.provide(), StatisticsViewModelKey.provide(), TutorialViewModelKey.provide());
    }
  }

  public static final class ViewModelComponentBuilder implements BaseViewModelComponentBuilder {
    public final AppComponent appComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    /**
     * Stays null until setSavedStateHandleHolder runs; build() rejects the builder while it is
     * null.
     */
    public SavedStateRegistryOwner savedStateHandleHolder;

    public ViewModelComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelComponentBuilder setSavedStateHandleHolder(SavedStateRegistryOwner savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Each call creates a new ViewModelComponent, and with it a new set of view-model providers,
     * from the same holder.
     */
    @Override
    public BaseViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateRegistryOwner.class);
      return new ViewModelComponent(appComponent, activityRetainedComponent, savedStateHandleHolder);
    }
  }

  public static final class ActivityComponentBuilder implements BaseActivityComponentBuilder {
    public final AppComponent appComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    /**
     * Required: set by setActivity and checked by build(), which throws IllegalStateException if
     * it is still null.
     */
    public Activity activity;

    public ActivityComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder setActivity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public BaseActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponent(appComponent, activityRetainedComponent, activity);
    }
  }
}
