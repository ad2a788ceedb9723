package za.co.zalvazo.alarm;

/**
 * Base type for the root component, combining its manager contract with application injection.
 */
public abstract class ApplicationComponentBase
    implements dagger.hilt.android.internal.managers.b.b_2,
    i.a.c.a,
    ApplicationInjector {
}
