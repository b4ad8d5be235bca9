/*
 * Holds the consent SDK's configuration in one object. The single constructor sets every field,
 * and only tags and segment can be reassigned afterward.
 */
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

    public final int colorId;

    public Set<ConsentType> tags;

    /**
     * Application brand.
     */
    public final Brand brand;

    public final boolean englishEnabled;

    /**
     * RodoListener declares no methods, so this field only carries the instance.
     */
    public final RodoListener listener;

    /**
     * Application segment.
     */
    public AppSegment segment;

    public ConsentSettings(AppProvider provider, int colorId, Set<ConsentType> tags, Brand brand, boolean englishEnabled, RodoListener listener, AppSegment segment)
    {
        this.provider = provider;
        this.colorId = colorId;
        this.tags = tags;
        this.brand = brand;
        this.englishEnabled = englishEnabled;
        this.listener = listener;
        this.segment = segment;
    }
}
