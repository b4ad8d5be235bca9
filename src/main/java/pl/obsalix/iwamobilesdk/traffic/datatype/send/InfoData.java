/*
 * Outgoing info message reporting time spent, whether profiling was accepted and an agreement
 * string, with a timestamp in seconds taken at construction. The constructor fixes all of these
 * values and sets enabled, so setPageViewId stores the id it receives.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import messages.MessageType;
import messages.SendPayload;
import com.google.gson.annotations.SerializedName;

public class InfoData extends SharedData implements SendPayload {

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.INFO.name();

    @SerializedName("Timestamp")
    private final long timestamp = System.currentTimeMillis() / 1000;

    @SerializedName("Time_Spent")
    private long timeSpent;

    @SerializedName("Prof_Agree")
    private boolean profilingAccepted;

    @SerializedName("Agree")
    private String agree;

    public InfoData(long timeSpent, boolean profilingAccepted, String agree) {
        super(0);
        this.timeSpent = timeSpent;
        this.profilingAccepted = profilingAccepted;
        this.agree = agree;
        enabled = true;
    }

    @Override
    public final boolean isSharedDataAllowed() {
        // Returns false even though this class does accept a page view id.
        return false;
    }

    @Override
    public final MessageType getType() {
        return MessageType.INFO;
    }
}
