/*
 * Singleton action of type NEW_MESSAGE_SEND. Its getCode overrides Action's -1 to return the
 * hint_message_new string resource id.
 */
package messages;

import pl.obsalix.poczta.R;

public final class NewMessageSendAction extends Action {
    public static final MessageType type;
    public static final int infoResource;
    public static final NewMessageSendAction INSTANCE;

    public int getCode() {
        return infoResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new NewMessageSendAction();
        type = MessageType.NEW_MESSAGE_SEND;
        infoResource = R.string.hint_message_new;
    }
}
