/*
 * Singleton action of type MESSAGE_TEXT_LEAD with Action's default code of -1.
 */
package messages;

public final class TextLeadAction extends Action {
    public static final MessageType type;
    public static final TextLeadAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new TextLeadAction();
        type = MessageType.MESSAGE_TEXT_LEAD;
    }
}
