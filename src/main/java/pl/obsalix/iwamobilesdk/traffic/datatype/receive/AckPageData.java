/*
 * Message object that Gson fills from JSON keys given by the SerializedName annotations; there are
 * no setters. Only the page view id is exposed to callers, and toString renders all four fields as
 * one line of text.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.receive;

import com.google.gson.annotations.SerializedName;

public class AckPageData {

    @SerializedName("Msg_Type")
    private String msgType;

    @SerializedName("Timestamp")
    private long timestamp;

    @SerializedName("PageView_ID")
    private String pageViewId;

    @SerializedName("Global_UID")
    private String globalUID;

    /**
     * Stays null until Gson fills it from the PageView_ID key.
     */
    public final String getPageViewId() {
        return pageViewId;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("msgType: ").append(msgType)
                .append(", timestamp: ").append(timestamp)
                .append(", pageViewId: ").append(pageViewId)
                .append(", globalUID: ").append(globalUID)
                .toString();
    }
}
