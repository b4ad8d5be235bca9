/*
 * Singleton action of type MESSAGE_COMMON_OPERATION. INSTANCE is created before type is assigned;
 * getType reads the field on each call, so it still returns the value.
 */
package messages;

public final class CommonOperationFallbackAction extends Action {
    public static final MessageType type;
    public static final CommonOperationFallbackAction INSTANCE;

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new CommonOperationFallbackAction();
        type = MessageType.MESSAGE_COMMON_OPERATION;
    }
}
