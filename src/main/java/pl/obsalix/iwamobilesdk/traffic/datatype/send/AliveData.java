/*
 * Outgoing keep-alive message that Gson serializes with its type name and a Unix timestamp in
 * whole seconds, taken when the object is built. It never carries a page view id: super(0) leaves
 * enabled false, so setPageViewId ignores every id it is given.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import messages.MessageType;
import messages.SendPayload;
import com.google.gson.annotations.SerializedName;

public class AliveData extends SharedData implements SendPayload {

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.ALIVE.name();

    @SerializedName("Timestamp")
    private final long timestamp = System.currentTimeMillis() / 1000;

    public AliveData() {
        super(0);
    }

    @Override
    public final boolean isSharedDataAllowed() {
        return false;
    }

    @Override
    public final MessageType getType() {
        return MessageType.ALIVE;
    }
}
