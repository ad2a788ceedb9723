package za.co.zalvazo.alarm;

/**
 * Marker base for the fragment-level component, exposing the CrossFragment injector.
 */
public abstract class BaseCrossFragment implements com.zenvodor.talking_clock.ui.fragment.cross.CrossFragmentInjector, i.a.b.b.c,
    i.a.b.c.c.a.b, i.a.c.a {
}
