package za.co.zalvazo.alarm;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.pref.AppPreferences;
import app.data.repo.CrossRepository;
import app.clock.core.di.ApiModule;
import app.clock.core.di.AuthModule;
import app.clock.core.di.HttpClientModule;
import app.clock.core.di.JsonModule;
import app.clock.core.di.PreferencesModule;
import app.clock.core.di.ProviderModule;
import app.clock.core.di.RepositoryModule;
import app.clock.core.network.ApiClient;
import app.clock.core.network.AuthInterceptor;
import app.clock.core.network.NetworkInterceptor;

import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragment;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossFragmentMembersInjector;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModel;
import com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModelKeyModule;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.zenvodor.talking_clock.ui.main.MainViewModel;
import com.zenvodor.talking_clock.ui.main.MainViewModelKeyModule;

import java.util.Map;
import java.util.Set;

import l.x;

import n.u;

/**
 * Holds the application-wide bindings; each cached field starts as a sentinel and is replaced once
 * by the real instance, so every getter returns the same object for the life of this component.
 */
public final class AppComponent extends ApplicationComponentBase {
  /**
   * A field still holding the sentinel type means "not built yet"; any other value is the cached
   * singleton.
   */
  private volatile Object cachedRepositoryFactory = new i.b.f_2();
  private volatile Object cachedSettingsStore = new i.b.f_2();
  private volatile Object cachedProviderSource = new i.b.f_2();
  private volatile Object cachedFactory = new i.b.f_2();
  private volatile Object cachedHttpClientBuilder = new i.b.f_2();
  private volatile Object cachedAlarmDataSource = new i.b.f_2();
  private volatile Object cachedAlarmScheduler = new i.b.f_2();

  private final i.a.b.c.d.a applicationContextModule;
  /**
   * Passed down to every child builder so nested components reach the same singletons rather than
   * building their own.
   */
  private final AppComponent component = this;

  @Override
  public i.a.b.c.b.b b() {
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
    if (tmp0_alarmLoader instanceof i.b.f_2) {
      // Locks on the sentinel object itself; after replacement later callers skip the lock
      // entirely.
      synchronized (tmp0_alarmLoader) {
        // Re-read inside the lock because another thread may have finished building while this one
        // waited.
        tmp0_alarmLoader = this.cachedRepositoryFactory;
        if (tmp0_alarmLoader instanceof i.b.f_2) {
          tmp0_alarmLoader = PreferencesModule.providePreferences(i.a.b.c.d.c.a(applicationContextModule));
          // Checked before the field is overwritten, so a second assignment would be caught rather
          // than silently replacing the singleton.
          i.b.b.b(this.cachedRepositoryFactory, tmp0_alarmLoader);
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
    if (tmp0_alarmStorage instanceof i.b.f_2) {
      synchronized (tmp0_alarmStorage) {
        tmp0_alarmStorage = this.cachedSettingsStore;
        if (tmp0_alarmStorage instanceof i.b.f_2) {
          // Builds the preferences singleton first, so the auth interceptor always shares the
          // instance the rest of the graph uses.
          tmp0_alarmStorage = AuthModule.provideAuthInterceptor(i.a.b.c.d.c.a(applicationContextModule), getAlarmLoader());
          i.b.b.b(this.cachedSettingsStore, tmp0_alarmStorage);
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
    return new NetworkInterceptor(i.a.b.c.d.c.a(applicationContextModule));
  }

  private h.d.e.f_2 getJsonConverter() {
    Object tmp0_jsonConverter = this.cachedFactory;
    if (tmp0_jsonConverter instanceof i.b.f_2) {
      synchronized (tmp0_jsonConverter) {
        tmp0_jsonConverter = this.cachedFactory;
        if (tmp0_jsonConverter instanceof i.b.f_2) {
          tmp0_jsonConverter = JsonModule.provideJson();
          i.b.b.b(this.cachedFactory, tmp0_jsonConverter);
          this.cachedFactory = tmp0_jsonConverter;
        }
      }
    }
    return (h.d.e.f_2) tmp0_jsonConverter;
  }

  private x getAlarmProvider() {
    Object tmp0_alarmProvider = this.cachedProviderSource;
    if (tmp0_alarmProvider instanceof i.b.f_2) {
      synchronized (tmp0_alarmProvider) {
        tmp0_alarmProvider = this.cachedProviderSource;
        if (tmp0_alarmProvider instanceof i.b.f_2) {
          // Creation order here is auth interceptor first, then a fresh network interceptor.
          tmp0_alarmProvider = ProviderModule.provideClient(getSettingsStore(), getAlarmStorage());
          i.b.b.b(this.cachedProviderSource, tmp0_alarmProvider);
          this.cachedProviderSource = tmp0_alarmProvider;
        }
      }
    }
    return (x) tmp0_alarmProvider;
  }

  private u.b getHttpClientBuilder() {
    Object tmp0_httpClientBuilder = this.cachedHttpClientBuilder;
    if (tmp0_httpClientBuilder instanceof i.b.f_2) {
      synchronized (tmp0_httpClientBuilder) {
        tmp0_httpClientBuilder = this.cachedHttpClientBuilder;
        if (tmp0_httpClientBuilder instanceof i.b.f_2) {
          tmp0_httpClientBuilder = HttpClientModule.provideBuilder(getJsonConverter());
          i.b.b.b(this.cachedHttpClientBuilder, tmp0_httpClientBuilder);
          this.cachedHttpClientBuilder = tmp0_httpClientBuilder;
        }
      }
    }
    return (u.b) tmp0_httpClientBuilder;
  }

  private ApiClient getAlarmDataSource() {
    Object tmp0_alarmDataSource = this.cachedAlarmDataSource;
    if (tmp0_alarmDataSource instanceof i.b.f_2) {
      synchronized (tmp0_alarmDataSource) {
        tmp0_alarmDataSource = this.cachedAlarmDataSource;
        if (tmp0_alarmDataSource instanceof i.b.f_2) {
          // Depends on both the cached client and the cached builder, so building this first also
          // builds those and the JSON converter.
          tmp0_alarmDataSource = ApiModule.provideApiClient(getAlarmProvider(), getHttpClientBuilder());
          i.b.b.b(this.cachedAlarmDataSource, tmp0_alarmDataSource);
          this.cachedAlarmDataSource = tmp0_alarmDataSource;
        }
      }
    }
    return (ApiClient) tmp0_alarmDataSource;
  }

  private CrossRepository getAlarmScheduler() {
    Object tmp0_alarmScheduler = this.cachedAlarmScheduler;
    if (tmp0_alarmScheduler instanceof i.b.f_2) {
      synchronized (tmp0_alarmScheduler) {
        tmp0_alarmScheduler = this.cachedAlarmScheduler;
        if (tmp0_alarmScheduler instanceof i.b.f_2) {
          // Nests the preferences, API client and network interceptor builds; a new network
          // interceptor is made even when the rest are cached.
          tmp0_alarmScheduler = RepositoryModule.provideCrossRepository(i.a.b.c.d.c.a(applicationContextModule), getAlarmStorage(), getAlarmDataSource(), getAlarmLoader());
          i.b.b.b(this.cachedAlarmScheduler, tmp0_alarmScheduler);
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
  private AppComponent(i.a.b.c.d.a applicationContextModule) {
    super();

    this.applicationContextModule = applicationContextModule;
  }

  public static final class Builder {
    private i.a.b.c.d.a module;

    public Builder setModule(i.a.b.c.d.a module) {
      // Rejects a null module at set time instead of at build time.
      i.b.g_2.b(module);
      this.module = module;
      return this;
    }

    public ApplicationComponentBase build() {
      // Fails here if setModule was never called, before any singleton could read a null module.
      i.b.g_2.a(module, i.a.b.c.d.a.class);
      return new AppComponent(this.module);
    }

    private Builder() {
      super();
    }
  }

  private static final class ActivityRetainedComponentBuilder implements i.a.b.c.b.b {
    private final AppComponent component;

    @Override
    public BaseActivity a() {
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
    private volatile Object cachedManager = new i.b.f_2();

    private final AppComponent component;

    private Object getActivityRetainedManager() {
      Object tmp0_manager = this.cachedManager;
      if (tmp0_manager instanceof i.b.f_2) {
        synchronized (tmp0_manager) {
          tmp0_manager = this.cachedManager;
          if (tmp0_manager instanceof i.b.f_2) {
            // Guarded by the same sentinel pattern as the application singletons, so concurrent
            // callers get one instance.
            tmp0_manager = dagger.hilt.android.internal.managers.c.a();
            i.b.b.b(this.cachedManager, tmp0_manager);
            this.cachedManager = tmp0_manager;
          }
        }
      }
      return tmp0_manager;
    }

    @Override
    public i.a.b.a a() {
      return (i.a.b.a) this.getActivityRetainedManager();
    }

    @Override
    public i.a.b.c.b.a b() {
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
      private volatile j.a.a<CrossViewModel> crossViewModelProvider;

      private volatile j.a.a<MainViewModel> mainViewModelProvider;

      private final ViewModelComponentImpl viewModelComponent = this;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private CrossViewModel createCrossViewModel() {
        // A new view model each call, but the repository it gets is the application-wide
        // singleton.
        return new CrossViewModel(component.getAlarmScheduler());
      }

      private j.a.a<CrossViewModel> getCrossViewModelProvider() {
        j.a.a<CrossViewModel> tmp0_crossViewModelProvider = this.crossViewModelProvider;
        if (tmp0_crossViewModelProvider == null) {
          tmp0_crossViewModelProvider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 0);
          this.crossViewModelProvider = tmp0_crossViewModelProvider;
        }
        return tmp0_crossViewModelProvider;
      }

      private MainViewModel createMainViewModel() {
        return new MainViewModel(i.a.b.c.d.b.a(component.applicationContextModule), component.getAlarmLoader());
      }

      private j.a.a<MainViewModel> getMainViewModelProvider() {
        j.a.a<MainViewModel> tmp0_mainViewModelProvider = this.mainViewModelProvider;
        if (tmp0_mainViewModelProvider == null) {
          tmp0_mainViewModelProvider = new SwitchingProvider<>(component, activityRetainedComponent, viewModelComponent, 1);
          this.mainViewModelProvider = tmp0_mainViewModelProvider;
        }
        return tmp0_mainViewModelProvider;
      }

      @Override
      public Map<String, j.a.a<ViewModel>> a() {
        // Sized for exactly the two entries below; keys are the fully qualified view model class
        // names and must match the key set from getScreenNames.
        i.b.e mapBuilder = i.b.e.b(2);
        mapBuilder.c("com.zenvodor.talking_clock.ui.fragment.cross.CrossViewModel", getCrossViewModelProvider());
        mapBuilder.c("com.zenvodor.talking_clock.ui.main.MainViewModel", getMainViewModelProvider());
        return mapBuilder.a();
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
      private static final class SwitchingProvider<T> implements j.a.a<T> {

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

    private static final class ViewModelComponentBuilder implements i.a.b.c.b.d {
      private SavedStateHandle owner;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public i.a.b.c.b.d b(SavedStateHandle owner) {
        setOwner(owner);
        return this;
      }

      @Override
      public ViewModelComponentBase a() {
        // Building without a SavedStateHandle fails here.
        i.b.g_2.a(owner, SavedStateHandle.class);
        return new ViewModelComponentImpl(component, activityRetainedComponent, owner);
      }

      public ViewModelComponentBuilder setOwner(SavedStateHandle owner) {
        i.b.g_2.b(owner);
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
      public i.a.b.c.c.a.c a() {
        return i.a.b.c.c.b.a(i.a.b.c.d.b.a(component.applicationContextModule), getScreenNames(), new ViewModelComponentBuilder(component, activityRetainedComponent));
      }

      @Override
      public i.a.b.c.b.c b() {
        return new FragmentComponentBuilder(component, activityRetainedComponent, activityComponent);
      }

      public Set<String> getScreenNames() {
        // Sized for the two view model keys added below.
        i.b.h_2 setBuilder = i.b.h_2.c(2);
        setBuilder.a(CrossViewModelKeyModule.provide());
        setBuilder.a(MainViewModelKeyModule.provide());
        return setBuilder.b();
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
        public i.a.b.c.c.a.c a() {
          // Delegates to the activity so a fragment sees the same view model factory setup as its
          // host.
          return activityComponent.a();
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

      private static final class FragmentComponentBuilder implements i.a.b.c.b.c {

        private Fragment fragment;

        private final AppComponent component;

        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private final ActivityComponentImpl activityComponent;

        @Override
        public i.a.b.c.b.c b(Fragment fragment) {
          setFragment(fragment);
          return this;
        }

        @Override
        public BaseCrossFragment a() {
          // Building without a fragment fails here.
          i.b.g_2.a(fragment, Fragment.class);
          return new FragmentComponentImpl(component, activityRetainedComponent, activityComponent, this.fragment);
        }

        public FragmentComponentBuilder setFragment(Fragment fragment) {
          i.b.g_2.b(fragment);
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

    private static final class ActivityComponentBuilder implements i.a.b.c.b.a {

      private Activity activity;

      private final AppComponent component;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      @Override
      public i.a.b.c.b.a b(Activity activity) {
        setActivity(activity);
        return this;
      }

      public ActivityComponentBuilder setActivity(Activity activity) {
        i.b.g_2.b(activity);
        this.activity = activity;
        return this;
      }

      @Override
      public BaseMainActivity a() {
        // Building without an activity fails here.
        i.b.g_2.a(activity, Activity.class);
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
