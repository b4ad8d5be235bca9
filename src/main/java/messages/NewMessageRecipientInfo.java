/*
 * Singleton interaction outcome of type NEW_MESSAGE_INTERACTION_RECIPIENT with the
 * new_message_recipient_info string resource id as its code. RecipientEmailError has the same
 * type, so only the code separates them.
 */
package messages;

import pl.obsalix.poczta.R;

public final class NewMessageRecipientInfo extends InteractionOutcome {
    public static final MessageType type;
    public static final int infoResource;
    public static final NewMessageRecipientInfo INSTANCE;

    public int getCode() {
        return infoResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new NewMessageRecipientInfo();
        type = MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT;
        infoResource = R.string.new_message_recipient_info;
    }
}
