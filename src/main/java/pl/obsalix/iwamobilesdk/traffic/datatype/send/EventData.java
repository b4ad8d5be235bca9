/*
 * Outgoing event message with one required category ec0 and up to five optional ones, ec1 to ec5,
 * taken from the varargs. Free-form Event_Data can be added after construction through
 * setEventData. Because enabled is set, a page view id can be attached.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import messages.MessageType;
import messages.SendPayload;
import com.google.gson.annotations.SerializedName;

public class EventData extends SharedData implements SendPayload {

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.EVENT.name();

    @SerializedName("Timestamp")
    private final long timestamp = System.currentTimeMillis() / 1000;

    @SerializedName("ec0")
    private final String ec0;

    @SerializedName("ec1")
    private String ec1;

    @SerializedName("ec2")
    private String ec2;

    @SerializedName("ec3")
    private String ec3;

    @SerializedName("ec4")
    private String ec4;

    @SerializedName("ec5")
    private String ec5;

    @SerializedName("Event_Data")
    private String eventDataVar;

    public EventData(String ec0, String... args) {
        super(0);
        this.ec0 = ec0;
        // Arguments map by position, args[0] to ec1 up to args[4] to ec5. For example,
        // EventData("a", "b", "c") sets ec1="b" and ec2="c" and leaves ec3 to ec5 null. Arguments
        // past the fifth are dropped, and passing a null array throws NullPointerException here.
        int length = args.length;
        if (length > 0) {
            this.ec1 = args[0];
        }
        if (length > 1) {
            this.ec2 = args[1];
        }
        if (length > 2) {
            this.ec3 = args[2];
        }
        if (length > 3) {
            this.ec4 = args[3];
        }
        if (length > 4) {
            this.ec5 = args[4];
        }
        enabled = true;
    }

    @Override
    public final boolean isSharedDataAllowed() {
        return false;
    }

    public final void setEventData(String eventDataVar) {
        this.eventDataVar = eventDataVar;
    }

    @Override
    public final MessageType getType() {
        return MessageType.EVENT;
    }
}
