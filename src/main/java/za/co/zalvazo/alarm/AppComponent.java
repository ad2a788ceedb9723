/*
 * Builds and holds the app's Hilt dependency graph. Application-wide objects, namely preferences,
 * the OkHttp and Retrofit network stack and the cross repository, are created lazily by private
 * getters, and each is cached once behind its own lock. Nested component classes form a chain from
 * application to retained, activity and fragment scope. Each child is made by a builder that
 * receives the parent references and reads the shared objects through them. View models come from
 * a view model component whose SwitchingProvider picks a create method by numeric id. Every
 * builder must receive its required argument (module, activity, fragment or SavedStateHandle)
 * before build is called.
 */
package za.co.zalvazo.alarm;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.pref.AppPreferences;
import app.data.repo.CrossRepository;
import app.di.AppModule;
import app.network.promo.ApiClient;
import app.network.promo.AuthInterceptor;
import app.network.promo.NetworkInterceptor;

import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragment;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragmentMembersInjector;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModel;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModelKeyModule;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.zenvodor.talking_clock.ui.main.MainViewModel;
import com.zenvodor.talking_clock.ui.main.MainViewModelKeyModule;

import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class AppComponent extends ApplicationComponentBase {
  /**
   * Each cached field starts as its own MemoizedSentinel, which serves as the lock for the first
   * creation and is then replaced by the real instance. Because the field is volatile, other
   * threads see the replacement as soon as it is written.
   */
  private volatile Object cachedAppPreferences = new MemoizedSentinel();
  private volatile Object cachedAuthInterceptor = new MemoizedSentinel();
  private volatile Object cachedOkHttpClient = new MemoizedSentinel();
  private volatile Object cachedGson = new MemoizedSentinel();
  private volatile Object cachedRetrofitBuilder = new MemoizedSentinel();
  private volatile Object cachedApiClient = new MemoizedSentinel();
  private volatile Object cachedCrossRepository = new MemoizedSentinel();

  /**
   * Supplies the Context and Application object to every binding that needs one; it is set once
   * from the Builder, which rejects null.
   */
  private final ApplicationContextModule applicationContextModule;
  /**
   * Self reference handed to child builders so nested components reach the singleton getters
   * through it.
   */
  private final AppComponent component = this;

  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Returns a fresh builder on each call; every retained component it builds shares this
    // component's singletons.
    return new ActivityRetainedComponentBuilder(component);
  }

  /**
   * Empty body, so the call from BaseApplication.onCreate injects nothing into the application
   * object.
   */
  @Override
  public void injectApplication(MyApplication myApplication) {
  }

  // Singletons are created lazily with double-checked locking on a sentinel value.
  private AppPreferences getAppPreferences() {
    // Fast path: once a real instance is stored, the instanceof check fails and the value is
    // returned without locking.
    Object appPreferences = this.cachedAppPreferences;
    if (appPreferences instanceof MemoizedSentinel) {
      // Locks on the sentinel just read, so only threads racing to create this one binding
      // contend. The second read inside the lock makes a thread that lost the race return the
      // instance the winner stored.
      synchronized (appPreferences) {
        appPreferences = this.cachedAppPreferences;
        if (appPreferences instanceof MemoizedSentinel) {
          // Needs only the Context, so AppPreferences sits at the bottom of the dependency chain
          // and takes no other lock.
          appPreferences = AppModule.INSTANCE.provideSharedPref(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          // Fails if creating the value re-entered this getter and already stored a different
          // instance, which would break the one-instance rule.
          DoubleCheck.reentrantCheck(this.cachedAppPreferences, appPreferences);
          this.cachedAppPreferences = appPreferences;
        }
      }
    }
    return (AppPreferences) appPreferences;
  }

  private AuthInterceptor getAuthInterceptor() {
    Object authInterceptor = this.cachedAuthInterceptor;
    if (authInterceptor instanceof MemoizedSentinel) {
      synchronized (authInterceptor) {
        authInterceptor = this.cachedAuthInterceptor;
        if (authInterceptor instanceof MemoizedSentinel) {
          // Calls getAppPreferences while this lock is held. Locks nest in dependency order, for
          // example CrossRepository, ApiClient, OkHttpClient, AuthInterceptor, AppPreferences.
          authInterceptor = AppModule.INSTANCE.provideAuthInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), getAppPreferences());
          DoubleCheck.reentrantCheck(this.cachedAuthInterceptor, authInterceptor);
          this.cachedAuthInterceptor = authInterceptor;
        }
      }
    }
    return (AuthInterceptor) authInterceptor;
  }

  private NetworkInterceptor getNetworkInterceptor() {
    // Not cached: every call builds a new NetworkInterceptor, so the OkHttpClient and the
    // CrossRepository each get their own instance.
    return new NetworkInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  private Gson getGson() {
    Object gson = this.cachedGson;
    if (gson instanceof MemoizedSentinel) {
      synchronized (gson) {
        gson = this.cachedGson;
        if (gson instanceof MemoizedSentinel) {
          // Gson has no dependencies here and feeds only getRetrofitBuilder.
          gson = AppModule.INSTANCE.provideGson();
          DoubleCheck.reentrantCheck(this.cachedGson, gson);
          this.cachedGson = gson;
        }
      }
    }
    return (Gson) gson;
  }

  private OkHttpClient getOkHttpClient() {
    Object okHttpClient = this.cachedOkHttpClient;
    if (okHttpClient instanceof MemoizedSentinel) {
      synchronized (okHttpClient) {
        okHttpClient = this.cachedOkHttpClient;
        if (okHttpClient instanceof MemoizedSentinel) {
          // The auth interceptor is the shared singleton, while the network interceptor is built
          // new for this client.
          okHttpClient = AppModule.INSTANCE.provideOkHttpClient(getAuthInterceptor(), getNetworkInterceptor());
          DoubleCheck.reentrantCheck(this.cachedOkHttpClient, okHttpClient);
          this.cachedOkHttpClient = okHttpClient;
        }
      }
    }
    return (OkHttpClient) okHttpClient;
  }

  private Retrofit.Builder getRetrofitBuilder() {
    Object retrofitBuilder = this.cachedRetrofitBuilder;
    if (retrofitBuilder instanceof MemoizedSentinel) {
      synchronized (retrofitBuilder) {
        retrofitBuilder = this.cachedRetrofitBuilder;
        if (retrofitBuilder instanceof MemoizedSentinel) {
          // Cached like the others, so every caller gets the same Retrofit.Builder object.
          // Retrofit.Builder is mutable, so changes made through it are seen by all callers.
          retrofitBuilder = AppModule.INSTANCE.provideRetrofitBuilder(getGson());
          DoubleCheck.reentrantCheck(this.cachedRetrofitBuilder, retrofitBuilder);
          this.cachedRetrofitBuilder = retrofitBuilder;
        }
      }
    }
    return (Retrofit.Builder) retrofitBuilder;
  }

  private ApiClient getApiClient() {
    Object apiClient = this.cachedApiClient;
    if (apiClient instanceof MemoizedSentinel) {
      synchronized (apiClient) {
        apiClient = this.cachedApiClient;
        if (apiClient instanceof MemoizedSentinel) {
          // A first call builds the whole network stack in order: OkHttpClient (with
          // AuthInterceptor, AppPreferences and a new NetworkInterceptor), then Retrofit.Builder
          // (with Gson).
          apiClient = AppModule.INSTANCE.provideApiClient(getOkHttpClient(), getRetrofitBuilder());
          DoubleCheck.reentrantCheck(this.cachedApiClient, apiClient);
          this.cachedApiClient = apiClient;
        }
      }
    }
    return (ApiClient) apiClient;
  }

  private CrossRepository getCrossRepository() {
    Object crossRepository = this.cachedCrossRepository;
    if (crossRepository instanceof MemoizedSentinel) {
      synchronized (crossRepository) {
        crossRepository = this.cachedCrossRepository;
        if (crossRepository instanceof MemoizedSentinel) {
          // Arguments are evaluated left to right: a new NetworkInterceptor, then the ApiClient
          // chain, then the existing or newly created AppPreferences. All of this runs while this
          // binding's lock is held.
          crossRepository = AppModule.INSTANCE.provideCrossRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), getNetworkInterceptor(), getApiClient(), getAppPreferences());
          DoubleCheck.reentrantCheck(this.cachedCrossRepository, crossRepository);
          this.cachedCrossRepository = crossRepository;
        }
      }
    }
    return (CrossRepository) crossRepository;
  }

  /**
   * Entry point for creating the component; BaseApplication calls it with an
   * ApplicationContextModule that wraps itself.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Private, so only Builder.build creates instances. No singleton is made here; each is created
   * on its first getter call.
   */
  private AppComponent(ApplicationContextModule applicationContextModule) {
    super();

    this.applicationContextModule = applicationContextModule;
  }

  public static final class Builder {
    /**
     * Stays null until setModule is called; build refuses to proceed while it is null.
     */
    private ApplicationContextModule module;

    public Builder setModule(ApplicationContextModule module) {
      // Rejects null at once, so a bad module is reported at the setter rather than later in
      // build.
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }

    public ApplicationComponentBase build() {
      // Fails if setModule was never called; for example, builder().build() alone throws instead
      // of producing a component without a Context.
      Preconditions.checkBuilderRequirement(module, ApplicationContextModule.class);
      return new AppComponent(this.module);
    }

    private Builder() {
      super();
    }
  }

  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    /**
     * Parent component whose singletons the retained component reads.
     */
    private final AppComponent component;

    @Override
    public ActivityRetainedComponentBase build() {
      // Each build makes a separate retained component with its own lifecycle manager; all of them
      // share the same application singletons.
      return new ActivityRetainedComponentImpl(component);
    }

    private ActivityRetainedComponentBuilder(AppComponent component) {
      super();

      this.component = component;
    }
  }

  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
    /**
     * Self reference passed to the activity builders created below.
     */
    private final ActivityRetainedComponentImpl activityRetainedComponent = this;

    /**
     * Caches the lifecycle manager once per retained component, using the same sentinel locking as
     * the application singletons.
     */
    private volatile Object cachedManager = new MemoizedSentinel();

    private final AppComponent component;

    private Object getActivityRetainedManager() {
      Object manager = this.cachedManager;
      if (manager instanceof MemoizedSentinel) {
        synchronized (manager) {
          manager = this.cachedManager;
          if (manager instanceof MemoizedSentinel) {
            manager = dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            DoubleCheck.reentrantCheck(this.cachedManager, manager);
            this.cachedManager = manager;
          }
        }
      }
      return manager;
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the lazily created manager; repeated calls on one retained component give the same
      // object.
      return (dagger.hilt.android.ActivityRetainedLifecycle) this.getActivityRetainedManager();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call; every activity component it builds shares this
      // retained component and its lifecycle manager.
      return new ActivityComponentBuilder(component, activityRetainedComponent);
    }

    private ActivityRetainedComponentImpl(AppComponent component) {
      super();

      this.component = component;
    }

    private static final class ViewModelComponentImpl extends ViewModelComponentBase {
      /**
       * Filled lazily by the provider getters below and null until first use.
       */
      private volatile Provider<CrossViewModel> crossViewModelProvider;

      private volatile Provider<MainViewModel> mainViewModelProvider;

      private final ViewModelComponentImpl viewModelComponent = this;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private CrossViewModel createCrossViewModel() {
        // Each call makes a new CrossViewModel around the application-wide CrossRepository.
        return new CrossViewModel(component.getCrossRepository());
      }

      private Provider<CrossViewModel> getCrossViewModelProvider() {
        Provider<CrossViewModel> provider = this.crossViewModelProvider;
        // No lock is taken. A race can store a second provider, and either one creates the same
        // kind of view model, since a SwitchingProvider dispatches only on its id.
        if (provider == null) {
          // Id 0 selects createCrossViewModel in SwitchingProvider.get.
          provider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 0);
          this.crossViewModelProvider = provider;
        }
        return provider;
      }

      private MainViewModel createMainViewModel() {
        // Takes the Application from the context module and the shared AppPreferences; a new
        // MainViewModel is made on each call.
        return new MainViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.getAppPreferences());
      }

      private Provider<MainViewModel> getMainViewModelProvider() {
        Provider<MainViewModel> provider = this.mainViewModelProvider;
        if (provider == null) {
          // Id 1 selects createMainViewModel.
          provider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 1);
          this.mainViewModelProvider = provider;
        }
        return provider;
      }

      @Override
      public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Sized for exactly the two entries below; keys are the fully qualified view model class
        // names and must match the key set from getViewModelKeys.
        MapBuilder mapBuilder = MapBuilder.newMapBuilder(2);
        mapBuilder.put("com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModel", getCrossViewModelProvider());
        mapBuilder.put("com.zenvodor.talking_clock.ui.main.MainViewModel", getMainViewModelProvider());
        return mapBuilder.build();
      }

      private ViewModelComponentImpl(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, SavedStateHandle savedStateHandle) {
        super();

        // The create methods read only the application component, so each view model's
        // dependencies are application-wide objects.
        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }

      // Creates the view model selected by id.
      private static final class SwitchingProvider<T> implements Provider<T> {

        private final ViewModelComponentImpl viewModelComponent;

        /**
         * Holds 0 or 1; the value fixes which create method get calls.
         */
        private final int id;

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          // Returns a new view model on every get, with no caching here. For example, a provider
          // with id 0 returns a fresh CrossViewModel on each call, and any other id ends in
          // AssertionError.
          if (this.id == 0) return (T) this.viewModelComponent.createCrossViewModel();
          else if (this.id == 1) return (T) this.viewModelComponent.createMainViewModel();
          else throw new AssertionError(this.id);
        }

        SwitchingProvider(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, ViewModelComponentImpl viewModelComponent, int id) {
          super();

          this.viewModelComponent = viewModelComponent;
          this.id = id;
        }
      }
    }

    private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
      /**
       * Null until savedStateHandle is called; build requires it.
       */
      private SavedStateHandle savedStateHandle;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
        setSavedStateHandle(savedStateHandle);
        return this;
      }

      @Override
      public ViewModelComponentBase build() {
        // Fails if savedStateHandle was never supplied, so the caller must set it before build.
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        return new ViewModelComponentImpl(component, activityRetainedComponent, savedStateHandle);
      }

      public ViewModelComponentBuilder setSavedStateHandle(SavedStateHandle savedStateHandle) {
        // Rejects null, so only a real handle can satisfy the check in build.
        Preconditions.checkNotNull(savedStateHandle);
        this.savedStateHandle = savedStateHandle;
        return this;
      }

      private ViewModelComponentBuilder(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent) {
        super();

        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }
    }

    private static final class ActivityComponentImpl extends ActivityComponentBase {

      private final ActivityComponentImpl activityComponent = this;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Each call builds a new factory from the Application, the current set of view model keys
        // and a fresh ViewModelComponentBuilder.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), getViewModelKeys(), new ViewModelComponentBuilder(component, activityRetainedComponent));
      }

      @Override
      public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
        // Fragments built from here keep a link to this activity component and reuse its factory.
        return new FragmentComponentBuilder(component, activityRetainedComponent, activityComponent);
      }

      public Set<String> getViewModelKeys() {
        // Rebuilt on every call with one key per view model, matching the two providers in
        // getHiltViewModelMap.
        SetBuilder setBuilder = SetBuilder.newSetBuilder(2);
        setBuilder.add(CrossViewModelKeyModule.provide());
        setBuilder.add(MainViewModelKeyModule.provide());
        return setBuilder.build();
      }

      private ActivityComponentImpl(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, Activity activity) {
        super();

        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }

      /**
       * Empty body: MainActivity receives no member injection from this component.
       */
      @Override
      public void inject(MainActivity mainActivity) {
      }

      private static final class FragmentComponentImpl extends FragmentComponentBase {

        private final AppComponent component;

        private final ActivityComponentImpl activityComponent;

        private CrossFragment injectCrossFragment(CrossFragment instance) {
          // Sets only the preferences member, using the application-wide AppPreferences singleton;
          // the same fragment is returned.
          CrossFragmentMembersInjector.injectPreferences(instance, component.getAppPreferences());
          return instance;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
          // Delegates to the parent activity, so a fragment's view models use the same Application
          // and keys as the activity's.
          return activityComponent.getHiltInternalFactoryFactory();
        }

        @Override
        public void inject(CrossFragment fragment) {
          injectCrossFragment(fragment);
        }

        private FragmentComponentImpl(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent, Fragment fragment) {
          super();

          this.component = component;
          this.activityComponent = activityComponent;
        }
      }

      private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {

        /**
         * Null until fragment or setFragment is called; build requires it.
         */
        private Fragment fragment;

        private final AppComponent component;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        @Override
        public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragment(Fragment fragment) {
          setFragment(fragment);
          return this;
        }

        @Override
        public FragmentComponentBase build() {
          // Fails if no fragment was set, so a fragment component is never made without its
          // fragment.
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentComponentImpl(component, activityRetainedComponent, activityComponent, this.fragment);
        }

        public FragmentComponentBuilder setFragment(Fragment fragment) {
          Preconditions.checkNotNull(fragment);
          this.fragment = fragment;
          return this;
        }

        private FragmentComponentBuilder(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent) {
          super();

          this.component = component;
          this.activityRetainedComponent = activityRetainedComponent;
          this.activityComponent = activityComponent;
        }
      }
    }

    private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {

      /**
       * Null until activity or setActivity is called; build fails without it.
       */
      private Activity activity;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public dagger.hilt.android.internal.builders.ActivityComponentBuilder activity(Activity activity) {
        setActivity(activity);
        return this;
      }

      public ActivityComponentBuilder setActivity(Activity activity) {
        Preconditions.checkNotNull(activity);
        this.activity = activity;
        return this;
      }

      @Override
      public ActivityComponentBase build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        // Builds a new activity component on each call, tied to this builder's retained component.
        return new ActivityComponentImpl(component, activityRetainedComponent, this.activity);
      }

      private ActivityComponentBuilder(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent) {
        super();

        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }
    }
  }
}
