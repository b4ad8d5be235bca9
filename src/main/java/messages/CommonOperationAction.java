/*
 * Singleton action of type MESSAGE_COMMON_OPERATION; since it does not override getCode, getCode
 * returns the inherited -1.
 */
package messages;

public final class CommonOperationAction extends Action {
    public static final MessageType type;
    public static final CommonOperationAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new CommonOperationAction();
        type = MessageType.MESSAGE_COMMON_OPERATION;
    }
}
