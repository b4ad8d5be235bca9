/*
 * Singleton action of type MESSAGE_COMMON_OPERATION. Its code is the -1 inherited from Action,
 * since it does not override getCode.
 */
package messages;

public final class CommonOperationRetryAction extends Action {
    public static final MessageType type;
    public static final CommonOperationRetryAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new CommonOperationRetryAction();
        type = MessageType.MESSAGE_COMMON_OPERATION;
    }
}
