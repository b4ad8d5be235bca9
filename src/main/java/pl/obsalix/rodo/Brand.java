package pl.obsalix.rodo;

import pl.obsalix.rodo.dynamic.KeywordsData;

/**
 * Brands that are using RodoSDK.
 */
public enum Brand
{
    /**
     * The first argument is the segment value. The second is the brand's default keyword data for
     * the board.
     */
    OBSALIX("obsalix", new KeywordsData("Example Media Group Ltd.", "1 Example Street, 00-001 Exampletown", "000001", "0000000001")),
    MOBIEM("mobiem", new KeywordsData("Sample Mobile Ltd.", "2 Sample Street, 00-002 Sampletown", "0000000002", "000-000-00-0"));

    /**
     * Brand segment value.
     */
    private final String segmentValue;

    /**
     * Default keyword data for the board.
     */
    private final KeywordsData defaultKeywordsData;

    Brand(String segmentValue, KeywordsData defaultKeywordsData)
    {
        this.segmentValue = segmentValue;
        this.defaultKeywordsData = defaultKeywordsData;
    }

    /**
     * @return segment value
     */
    public final String getSegmentValue()
    {
        return segmentValue;
    }
}
