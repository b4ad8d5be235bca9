/*
 * Lists the application segments, each with the string value that getSegmentValue returns.
 */
package pl.obsalix.rodo;

/**
 * Application segments.
 */
public enum AppSegment
{
    /**
     * NOT_DEFINED carries an empty value and is the default segment in RodoDefaults.
     */
    NOT_DEFINED(""),
    SKUL("skul"),
    OMNIBUS("omnibus"),
    POCZTA_INT("poczta_int"),
    POCZTA_NEXT("poczta_next"),
    POCZTA_NEXT_TEEN("poczta_next_teen"),
    POCZTA_NEXT_PAID("poczta_next_paid");

    /**
     * Segment value.
     */
    private final String segmentValue;

    AppSegment(String segmentValue)
    {
        this.segmentValue = segmentValue;
    }

    /**
     * @return segment value
     */
    public final String getSegmentValue()
    {
        return segmentValue;
    }
}
