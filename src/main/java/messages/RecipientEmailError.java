/*
 * Singleton interaction outcome of type NEW_MESSAGE_INTERACTION_RECIPIENT, the same type as
 * NewMessageRecipientInfo. Its code is the hint_recipient_email_error_info string resource id
 * instead.
 */
package messages;

import pl.obsalix.poczta.R;

public final class RecipientEmailError extends InteractionOutcome {
    public static final MessageType type;
    public static final int errorResource;
    public static final RecipientEmailError INSTANCE;

    public int getCode() {
        return errorResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new RecipientEmailError();
        type = MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT;
        errorResource = R.string.hint_recipient_email_error_info;
    }
}
