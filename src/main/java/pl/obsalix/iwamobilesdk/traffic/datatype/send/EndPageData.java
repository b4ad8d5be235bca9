/*
 * Outgoing end-of-page-view message carrying the time spent and a scroll value, with a timestamp
 * in whole seconds taken at construction. Unlike AliveData it sets enabled, so a later
 * setPageViewId call does store the id.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import messages.MessageType;
import messages.SendPayload;
import com.google.gson.annotations.SerializedName;

public class EndPageData extends SharedData implements SendPayload {

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.END_PAGE_VIEW.name();

    @SerializedName("Timestamp")
    private final long timestamp = System.currentTimeMillis() / 1000;

    @SerializedName("Scroll")
    private int scrollPercentage;

    @SerializedName("Time_Spent")
    private long timeSpent;

    public EndPageData(long timeSpent) {
        super(0);
        this.timeSpent = timeSpent;
        // Scroll is always sent as -100, because no other code in the class assigns it.
        this.scrollPercentage = -100;
        enabled = true;
    }

    @Override
    public final boolean isSharedDataAllowed() {
        return false;
    }

    @Override
    public final MessageType getType() {
        return MessageType.END_PAGE_VIEW;
    }
}
