package pl.obsalix.rodo;

/**
 * Types of views shown by the rodo activity; the path segment is used to build the board url.
 */
public enum ViewType
{
    SPLASH_COOKIES_VIEW("splash"),
    SETTINGS_VIEW("privacy-policy"),
    SPLASH_ENABLE_ALL_VIEW("privacy-policy-action"),
    /**
     * Empty because the dynamic board's URL comes from BoardData, not from a path segment.
     */
    DYNAMIC_VIEW("");

    private final String pathSegment;

    ViewType(String pathSegment)
    {
        this.pathSegment = pathSegment;
    }

    final public String getPathSegment()
    {
        return pathSegment;
    }
}
