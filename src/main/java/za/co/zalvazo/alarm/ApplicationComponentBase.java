/*
 * Application-level component type: it builds retained components and injects the application
 * through ApplicationInjector.
 */
package za.co.zalvazo.alarm;

public abstract class ApplicationComponentBase
    implements dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    dagger.hilt.internal.GeneratedComponent,
    ApplicationInjector {
}
