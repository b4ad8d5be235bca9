/*
 * Outgoing page-view message carrying the page name, title, referrers, an optional typed object
 * and an optional location, serialized by Gson. The constructor derives the JSON fields from its
 * arguments. copy builds a continuation of the same page with a fresh timestamp.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import messages.MessageType;
import messages.SendPayload;
import pages.PageType;
import com.google.gson.annotations.SerializedName;

public class PageData extends SharedData implements SendPayload {

    /**
     * Raw degrees are kept so copy can pass them on; they are transient, so only the scaled
     * integers below are serialized.
     */
    public final transient Double longitudeDegrees;
    public final transient Double latitudeDegrees;

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.PAGE_VIEW.name();

    @SerializedName("Timestamp")
    private final long timestamp = System.currentTimeMillis() / 1000;

    /**
     * Initialized after timestamp in declaration order, so both hold the same construction second.
     */
    @SerializedName("App_Visit_Curr_Timestamp")
    private long currentVisitTimestamp = timestamp;

    @SerializedName("App_Visit_First_Timestamp")
    private long firstVisitTimestamp;

    @SerializedName("Page_Name")
    private String pageName;

    @SerializedName("Title")
    private String title;

    @SerializedName("Referer")
    private String pageReferrer;

    @SerializedName("App_Visit_Referer")
    private String appVisitReferrer;

    public final transient PageType pageType;
    @SerializedName("Object_Type")
    private String objectType;

    @SerializedName("Object_ID")
    private Integer objectId;

    @SerializedName("Continue")
    private Integer isContinue;

    @SerializedName("PageView")
    private boolean isPageView;

    @SerializedName("Longitude")
    private final Integer longitude;

    @SerializedName("Latitude")
    private final Integer latitude;

    public PageData(long firstVisitTimestamp,
                    String pageName,
                    String title,
                    String pageReferrer,
                    String appVisitReferrer,
                    PageType pageType,
                    Integer objectId,
                    boolean isContinue,
                    Double longitudeDegrees,
                    Double latitudeDegrees,
                    boolean isPageView) {
        super(0);
        this.firstVisitTimestamp = firstVisitTimestamp;
        this.pageName = pageName;
        this.title = title;
        this.pageReferrer = pageReferrer;
        this.appVisitReferrer = appVisitReferrer;
        this.pageType = pageType;
        // Object_Type and Object_ID are set only when a page type is given; with a null type the
        // given objectId is dropped and both fields stay null.
        if (pageType != null) {
            this.objectType = pageType.name();
            this.objectId = objectId;
        }
        // Continue is 1 or null, never 0, and only a continuation sets enabled, so setPageViewId
        // stores an id only in that case.
        this.isContinue = isContinue ? 1 : null;
        if (isContinue) {
            enabled = true;
        }
        this.longitudeDegrees = longitudeDegrees;
        this.latitudeDegrees = latitudeDegrees;
        // Degrees are multiplied by 10^6 and truncated toward zero, so 21.0122287 becomes
        // 21012228; a null value stays null.
        this.longitude = longitudeDegrees == null ? null : (int) (longitudeDegrees * Math.pow(10, 6));
        this.latitude = latitudeDegrees == null ? null : (int) (latitudeDegrees * Math.pow(10, 6));
        this.isPageView = isPageView;
    }

    /**
     * Passes true for isContinue, so every copy has Continue=1 and accepts a page view id, and it
     * gets new timestamps from its own construction.
     */
    public final PageData copy() {
        return new PageData(firstVisitTimestamp, pageName, title, pageReferrer, appVisitReferrer,
                pageType, objectId, true, longitudeDegrees, latitudeDegrees, isPageView);
    }

    @Override
    public final boolean isSharedDataAllowed() {
        return true;
    }

    @Override
    public final MessageType getType() {
        return MessageType.PAGE_VIEW;
    }
}
