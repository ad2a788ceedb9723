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

/**
 * Holds the application-wide bindings; each cached field starts as a sentinel and is replaced once
 * by the real instance, so every getter returns the same object for the life of this component.
 */
public final class AppComponent extends ApplicationComponentBase {
  /**
   * A field still holding the sentinel type means "not built yet"; any other value is the cached
   * singleton.
   */
  private volatile Object cachedRepositoryFactory = new MemoizedSentinel();
  private volatile Object cachedSettingsStore = new MemoizedSentinel();
  private volatile Object cachedProviderSource = new MemoizedSentinel();
  private volatile Object cachedFactory = new MemoizedSentinel();
  private volatile Object cachedHttpClientBuilder = new MemoizedSentinel();
  private volatile Object cachedAlarmDataSource = new MemoizedSentinel();
  private volatile Object cachedAlarmScheduler = new MemoizedSentinel();

  private final ApplicationContextModule applicationContextModule;
  /**
   * Passed down to every child builder so nested components reach the same singletons rather than
   * building their own.
   */
  private final AppComponent component = this;

  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(component);
  }

  @Override
  public void injectApplication(MyApplication myApplication) {
  }

  // Singletons are created lazily with double-checked locking on a sentinel value.
  private AppPreferences getAlarmLoader() {
    // Read the volatile field once into a local so the fast path costs a single volatile read when
    // already built.
    Object tmp0_alarmLoader = this.cachedRepositoryFactory;
    if (tmp0_alarmLoader instanceof MemoizedSentinel) {
      // Locks on the sentinel object itself; after replacement later callers skip the lock
      // entirely.
      synchronized (tmp0_alarmLoader) {
        // Re-read inside the lock because another thread may have finished building while this one
        // waited.
        tmp0_alarmLoader = this.cachedRepositoryFactory;
        if (tmp0_alarmLoader instanceof MemoizedSentinel) {
          tmp0_alarmLoader = AppModule.INSTANCE.provideSharedPref(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          // Checked before the field is overwritten, so a second assignment would be caught rather
          // than silently replacing the singleton.
          DoubleCheck.reentrantCheck(this.cachedRepositoryFactory, tmp0_alarmLoader);
          // Publishing through the volatile field makes the fully built object visible to threads
          // taking the fast path.
          this.cachedRepositoryFactory = tmp0_alarmLoader;
        }
      }
    }
    return (AppPreferences) tmp0_alarmLoader;
  }

  private AuthInterceptor getSettingsStore() {
    Object tmp0_alarmStorage = this.cachedSettingsStore;
    if (tmp0_alarmStorage instanceof MemoizedSentinel) {
      synchronized (tmp0_alarmStorage) {
        tmp0_alarmStorage = this.cachedSettingsStore;
        if (tmp0_alarmStorage instanceof MemoizedSentinel) {
          // Builds the preferences singleton first, so the auth interceptor always shares the
          // instance the rest of the graph uses.
          tmp0_alarmStorage = AppModule.INSTANCE.provideAuthInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), getAlarmLoader());
          DoubleCheck.reentrantCheck(this.cachedSettingsStore, tmp0_alarmStorage);
          this.cachedSettingsStore = tmp0_alarmStorage;
        }
      }
    }
    return (AuthInterceptor) tmp0_alarmStorage;
  }

  /**
   * Not cached: every call returns a new NetworkInterceptor, so the client and the repository each
   * get their own instance.
   */
  private NetworkInterceptor getAlarmStorage() {
    return new NetworkInterceptor(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  private Gson getJsonConverter() {
    Object tmp0_jsonConverter = this.cachedFactory;
    if (tmp0_jsonConverter instanceof MemoizedSentinel) {
      synchronized (tmp0_jsonConverter) {
        tmp0_jsonConverter = this.cachedFactory;
        if (tmp0_jsonConverter instanceof MemoizedSentinel) {
          tmp0_jsonConverter = AppModule.INSTANCE.provideGson();
          DoubleCheck.reentrantCheck(this.cachedFactory, tmp0_jsonConverter);
          this.cachedFactory = tmp0_jsonConverter;
        }
      }
    }
    return (Gson) tmp0_jsonConverter;
  }

  private OkHttpClient getAlarmProvider() {
    Object tmp0_alarmProvider = this.cachedProviderSource;
    if (tmp0_alarmProvider instanceof MemoizedSentinel) {
      synchronized (tmp0_alarmProvider) {
        tmp0_alarmProvider = this.cachedProviderSource;
        if (tmp0_alarmProvider instanceof MemoizedSentinel) {
          // Creation order here is auth interceptor first, then a fresh network interceptor.
          tmp0_alarmProvider = AppModule.INSTANCE.provideOkHttpClient(getSettingsStore(), getAlarmStorage());
          DoubleCheck.reentrantCheck(this.cachedProviderSource, tmp0_alarmProvider);
          this.cachedProviderSource = tmp0_alarmProvider;
        }
      }
    }
    return (OkHttpClient) tmp0_alarmProvider;
  }

  private Retrofit.Builder getHttpClientBuilder() {
    Object tmp0_httpClientBuilder = this.cachedHttpClientBuilder;
    if (tmp0_httpClientBuilder instanceof MemoizedSentinel) {
      synchronized (tmp0_httpClientBuilder) {
        tmp0_httpClientBuilder = this.cachedHttpClientBuilder;
        if (tmp0_httpClientBuilder instanceof MemoizedSentinel) {
          tmp0_httpClientBuilder = AppModule.INSTANCE.provideRetrofitBuilder(getJsonConverter());
          DoubleCheck.reentrantCheck(this.cachedHttpClientBuilder, tmp0_httpClientBuilder);
          this.cachedHttpClientBuilder = tmp0_httpClientBuilder;
        }
      }
    }
    return (Retrofit.Builder) tmp0_httpClientBuilder;
  }

  private ApiClient getAlarmDataSource() {
    Object tmp0_alarmDataSource = this.cachedAlarmDataSource;
    if (tmp0_alarmDataSource instanceof MemoizedSentinel) {
      synchronized (tmp0_alarmDataSource) {
        tmp0_alarmDataSource = this.cachedAlarmDataSource;
        if (tmp0_alarmDataSource instanceof MemoizedSentinel) {
          // Depends on both the cached client and the cached builder, so building this first also
          // builds those and the JSON converter.
          tmp0_alarmDataSource = AppModule.INSTANCE.provideApiClient(getAlarmProvider(), getHttpClientBuilder());
          DoubleCheck.reentrantCheck(this.cachedAlarmDataSource, tmp0_alarmDataSource);
          this.cachedAlarmDataSource = tmp0_alarmDataSource;
        }
      }
    }
    return (ApiClient) tmp0_alarmDataSource;
  }

  private CrossRepository getAlarmScheduler() {
    Object tmp0_alarmScheduler = this.cachedAlarmScheduler;
    if (tmp0_alarmScheduler instanceof MemoizedSentinel) {
      synchronized (tmp0_alarmScheduler) {
        tmp0_alarmScheduler = this.cachedAlarmScheduler;
        if (tmp0_alarmScheduler instanceof MemoizedSentinel) {
          // Nests the preferences, API client and network interceptor builds; a new network
          // interceptor is made even when the rest are cached.
          tmp0_alarmScheduler = AppModule.INSTANCE.provideCrossRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), getAlarmStorage(), getAlarmDataSource(), getAlarmLoader());
          DoubleCheck.reentrantCheck(this.cachedAlarmScheduler, tmp0_alarmScheduler);
          this.cachedAlarmScheduler = tmp0_alarmScheduler;
        }
      }
    }
    return (CrossRepository) tmp0_alarmScheduler;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Private so instances come only through Builder, which enforces that the context module is set.
   */
  private AppComponent(ApplicationContextModule applicationContextModule) {
    super();

    this.applicationContextModule = applicationContextModule;
  }

  public static final class Builder {
    private ApplicationContextModule module;

    public Builder setModule(ApplicationContextModule module) {
      // Rejects a null module at set time instead of at build time.
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }

    public ApplicationComponentBase build() {
      // Fails here if setModule was never called, before any singleton could read a null module.
      Preconditions.checkBuilderRequirement(module, ApplicationContextModule.class);
      return new AppComponent(this.module);
    }

    private Builder() {
      super();
    }
  }

  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponent component;

    @Override
    public BaseActivity build() {
      return new ActivityRetainedComponentImpl(component);
    }

    private ActivityRetainedComponentBuilder(AppComponent component) {
      super();

      this.component = component;
    }
  }

  private static final class ActivityRetainedComponentImpl extends BaseActivity {
    private final ActivityRetainedComponentImpl activityRetainedComponent = this;

    /**
     * Scoped to this retained component: one manager per instance, not per application.
     */
    private volatile Object cachedManager = new MemoizedSentinel();

    private final AppComponent component;

    private Object getActivityRetainedManager() {
      Object tmp0_manager = this.cachedManager;
      if (tmp0_manager instanceof MemoizedSentinel) {
        synchronized (tmp0_manager) {
          tmp0_manager = this.cachedManager;
          if (tmp0_manager instanceof MemoizedSentinel) {
            // Guarded by the same sentinel pattern as the application singletons, so concurrent
            // callers get one instance.
            tmp0_manager = dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            DoubleCheck.reentrantCheck(this.cachedManager, tmp0_manager);
            this.cachedManager = tmp0_manager;
          }
        }
      }
      return tmp0_manager;
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (dagger.hilt.android.ActivityRetainedLifecycle) this.getActivityRetainedManager();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(component, activityRetainedComponent);
    }

    private ActivityRetainedComponentImpl(AppComponent component) {
      super();

      this.component = component;
    }

    private static final class ViewModelComponentImpl extends ViewModelComponentBase {
      /**
       * Filled lazily without locking; a race may create two SwitchingProviders, which is harmless
       * because neither holds state beyond its id.
       */
      private volatile Provider<CrossViewModel> crossViewModelProvider;

      private volatile Provider<MainViewModel> mainViewModelProvider;

      private final ViewModelComponentImpl viewModelComponent = this;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private CrossViewModel createCrossViewModel() {
        // A new view model each call, but the repository it gets is the application-wide
        // singleton.
        return new CrossViewModel(component.getAlarmScheduler());
      }

      private Provider<CrossViewModel> getCrossViewModelProvider() {
        Provider<CrossViewModel> tmp0_crossViewModelProvider = this.crossViewModelProvider;
        if (tmp0_crossViewModelProvider == null) {
          tmp0_crossViewModelProvider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 0);
          this.crossViewModelProvider = tmp0_crossViewModelProvider;
        }
        return tmp0_crossViewModelProvider;
      }

      private MainViewModel createMainViewModel() {
        return new MainViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), component.getAlarmLoader());
      }

      private Provider<MainViewModel> getMainViewModelProvider() {
        Provider<MainViewModel> tmp0_mainViewModelProvider = this.mainViewModelProvider;
        if (tmp0_mainViewModelProvider == null) {
          tmp0_mainViewModelProvider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 1);
          this.mainViewModelProvider = tmp0_mainViewModelProvider;
        }
        return tmp0_mainViewModelProvider;
      }

      @Override
      public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Sized for exactly the two entries below; keys are the fully qualified view model class
        // names and must match the key set from getScreenNames.
        MapBuilder mapBuilder = MapBuilder.newMapBuilder(2);
        mapBuilder.put("com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModel", getCrossViewModelProvider());
        mapBuilder.put("com.zenvodor.talking_clock.ui.main.MainViewModel", getMainViewModelProvider());
        return mapBuilder.build();
      }

      /**
       * The SavedStateHandle is required by the builder but not stored, since neither view model
       * here takes it.
       */
      private ViewModelComponentImpl(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent, SavedStateHandle owner) {
        super();

        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }

      // Creates the view model selected by id.
      private static final class SwitchingProvider<T> implements Provider<T> {

        private final ViewModelComponentImpl viewModelComponent;

        private final int id;

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          int tmp0_when = this.id;
          // Ids 0 and 1 are fixed by the provider getters above; a new view model needs a new id
          // in both places.
          if (tmp0_when == 0) return (T) this.viewModelComponent.createCrossViewModel();
          else if (tmp0_when == 1) return (T) this.viewModelComponent.createMainViewModel();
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
      private SavedStateHandle owner;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(SavedStateHandle owner) {
        setOwner(owner);
        return this;
      }

      @Override
      public ViewModelComponentBase build() {
        // Building without a SavedStateHandle fails here.
        Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
        return new ViewModelComponentImpl(component, activityRetainedComponent, owner);
      }

      public ViewModelComponentBuilder setOwner(SavedStateHandle owner) {
        Preconditions.checkNotNull(owner);
        this.owner = owner;
        return this;
      }

      private ViewModelComponentBuilder(AppComponent component, ActivityRetainedComponentImpl activityRetainedComponent) {
        super();

        this.component = component;
        this.activityRetainedComponent = activityRetainedComponent;
      }
    }

    private static final class ActivityComponentImpl extends BaseMainActivity {

      private final ActivityComponentImpl activityComponent = this;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule), getScreenNames(), new ViewModelComponentBuilder(component, activityRetainedComponent));
      }

      @Override
      public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder(component, activityRetainedComponent, activityComponent);
      }

      public Set<String> getScreenNames() {
        // Sized for the two view model keys added below.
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

      @Override
      public void inject(MainActivity installActivity) {
      }

      private static final class FragmentComponentImpl extends BaseCrossFragment {

        private final AppComponent component;

        private final ActivityComponentImpl activityComponent;

        private CrossFragment injectCrossFragment(CrossFragment instance) {
          // Fragments receive the same preferences singleton as MainViewModel and the auth
          // interceptor.
          CrossFragmentMembersInjector.injectPreferences(instance, component.getAlarmLoader());
          return instance;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
          // Delegates to the activity so a fragment sees the same view model factory setup as its
          // host.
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
        public BaseCrossFragment build() {
          // Building without a fragment fails here.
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
      public BaseMainActivity build() {
        // Building without an activity fails here.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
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
