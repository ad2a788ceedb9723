package za.co.zalvazo.alarm;

/**
 * Marker base for the activity-retained component, combining the interfaces its managers expect.
 */
public abstract class BaseActivity implements i.a.b.b.b, dagger.hilt.android.internal.managers.a.a_2,
    dagger.hilt.android.internal.managers.b.d, i.a.c.a {
}
