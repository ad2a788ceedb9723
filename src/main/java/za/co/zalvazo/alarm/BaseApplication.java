/*
 * Owns the application's dependency container. A component manager builds AppComponent from a
 * context module wrapping this application. onCreate asks for it first and runs application
 * injection before the framework's own startup.
 */
package za.co.zalvazo.alarm;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class BaseApplication extends androidx.multidex.MultiDexApplication implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * The supplier runs when the manager first needs the component; ApplicationComponentManager
   * keeps the result, so later calls reuse one AppComponent.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      AppComponent.Builder builder = AppComponent.builder();
      builder.setModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(BaseApplication.this));
      return builder.build();
    }
  });

  public final ApplicationComponentManager getComponentManager() {
    return this.componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // The cast holds because AppComponent extends ApplicationComponentBase, which implements
    // ApplicationInjector.
    ApplicationInjector injector = (ApplicationInjector) generatedComponent();
    // Assumes the running application object is a MyApplication.
    injector.injectApplication(dagger.hilt.internal.UnsafeCasts.<MyApplication>unsafeCast(this));
    // Injection runs before super.onCreate, so dependencies are in place before the parent's
    // onCreate work.
    super.onCreate();
  }
}
