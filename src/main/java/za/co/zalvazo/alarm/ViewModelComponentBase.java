package za.co.zalvazo.alarm;

/**
 * Base type for the view model component, exposing the map of view model providers.
 */
public abstract class ViewModelComponentBase
    implements i.a.b.b.d, i.a.b.c.c.c.b, i.a.c.a {
}
