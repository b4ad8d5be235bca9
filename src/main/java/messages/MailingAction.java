package messages;

/**
 * Singleton; getCode is inherited and always returns -1.
 */
public final class MailingAction extends Action {
    public static final MessageType type;
    public static final MailingAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        MailingAction instance = new MailingAction();
        INSTANCE = (MailingAction)instance;
        type = MessageType.MESSAGE_MAILING;
    }
}
