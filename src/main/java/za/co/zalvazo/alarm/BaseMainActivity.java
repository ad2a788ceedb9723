package za.co.zalvazo.alarm;

/**
 * Marker base for the activity-level component, combining the injector and entry-point interfaces
 * it must expose.
 */
public abstract class BaseMainActivity implements com.zenvodor.talking_clock.ui.main.MainActivityInjector, i.a.b.b.a,
    i.a.b.c.c.a.a_2, dagger.hilt.android.internal.managers.f_2.a, i.a.c.a {
}
