/*
 * Singleton interaction outcome of type NEW_MESSAGE_INTERACTION_CONTENT. getCode returns the
 * new_message_content_info string resource id held in infoResource.
 */
package messages;

import pl.obsalix.poczta.R;

public final class NewMessageContentInfo extends InteractionOutcome {
    public static final MessageType type;
    public static final int infoResource;
    public static final NewMessageContentInfo INSTANCE;

    public int getCode() {
        return infoResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new NewMessageContentInfo();
        type = MessageType.NEW_MESSAGE_INTERACTION_CONTENT;
        infoResource = R.string.new_message_content_info;
    }
}
