/*
 * Singleton interaction outcome of type NEW_MESSAGE_INTERACTION_TITLE. getCode returns the
 * new_message_title_info string resource id held in titleResource.
 */
package messages;

import pl.obsalix.poczta.R;

public final class NewMessageTitleInfo extends InteractionOutcome {
    public static final MessageType type;
    public static final int titleResource;
    public static final NewMessageTitleInfo INSTANCE;

    public int getCode() {
        return titleResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new NewMessageTitleInfo();
        type = MessageType.NEW_MESSAGE_INTERACTION_TITLE;
        titleResource = R.string.new_message_title_info;
    }
}
