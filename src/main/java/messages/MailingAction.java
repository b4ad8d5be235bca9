/*
 * Singleton action of type MESSAGE_MAILING that keeps Action's code of -1.
 */
package messages;

public final class MailingAction extends Action {
    public static final MessageType type;
    public static final MailingAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new MailingAction();
        type = MessageType.MESSAGE_MAILING;
    }
}
