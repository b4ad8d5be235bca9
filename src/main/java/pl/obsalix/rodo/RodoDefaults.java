package pl.obsalix.rodo;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Default values for consent settings.
 */
public abstract class RodoDefaults
{
    /**
     * Default consents.
     */
    public static final Set DEFAULT_CONSENTS = SetsKt.setOf(new ConsentType[]{ConsentType.ANALYTICS, ConsentType.ADS_OBSALIX, ConsentType.ADS_PARTNERS});

    /**
     * Default brand of application.
     */
    public static final Brand DEFAULT_BRAND = Brand.OBSALIX;

    /**
     * Default application segment.
     */
    public static final AppSegment DEFAULT_SEGMENT = AppSegment.NOT_DEFINED;
}
