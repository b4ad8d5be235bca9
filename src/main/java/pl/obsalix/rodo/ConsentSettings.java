package pl.obsalix.rodo;

import java.util.Set;

/**
 * Settings of the consent SDK.
 */
public final class ConsentSettings
{
    /**
     * App provider for rodoSdk.
     */
    public final AppProvider provider;

    public final int id;

    /**
     * tags and segment are not final and may be replaced after construction.
     */
    public Set<ConsentType> tags;

    /**
     * Application brand.
     */
    public final Brand brand;

    public final boolean enabled;

    public final RodoListener listener;

    /**
     * Application segment.
     */
    public AppSegment segment;

    /**
     * No argument is checked. Nulls are stored as given.
     */
    public ConsentSettings(AppProvider provider, int id, Set<ConsentType> tags, Brand brand, boolean enabled, RodoListener listener, AppSegment segment)
    {
        this.provider = provider;
        this.id = id;
        this.tags = tags;
        this.brand = brand;
        this.enabled = enabled;
        this.listener = listener;
        this.segment = segment;
    }
}
