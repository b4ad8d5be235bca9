/*
 * Singleton action of type LIST_START. It overrides getCode to return the welcome_info string
 * resource id instead of Action's fixed -1.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ListStartAction extends Action {
    public static final MessageType type;
    public static final int infoResource;
    public static final ListStartAction INSTANCE;

    public int getCode() {
        return infoResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new ListStartAction();
        type = MessageType.LIST_START;
        infoResource = R.string.welcome_info;
    }
}
