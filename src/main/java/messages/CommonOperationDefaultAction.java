/*
 * Singleton action that shares the type MESSAGE_COMMON_OPERATION with the other CommonOperation
 * actions, so only its class tells it apart.
 */
package messages;

public final class CommonOperationDefaultAction extends Action {
    public static final MessageType type;
    public static final CommonOperationDefaultAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new CommonOperationDefaultAction();
        type = MessageType.MESSAGE_COMMON_OPERATION;
    }
}
