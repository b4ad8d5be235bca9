/*
 * Singleton interaction outcome with its own type, NEW_MESSAGE_INTERACTION_RECIPIENT_NO_MATCH.
 * getCode returns the hint_recipient_no_match_info string resource id.
 */
package messages;

import pl.obsalix.poczta.R;

public final class RecipientNoMatchInfo extends InteractionOutcome {
    public static final MessageType type;
    public static final int noMatchResource;
    public static final RecipientNoMatchInfo INSTANCE;

    public int getCode() {
        return noMatchResource;
    }

    public MessageType getType() {
        return type;
    }

    static {
        INSTANCE = new RecipientNoMatchInfo();
        type = MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT_NO_MATCH;
        noMatchResource = R.string.hint_recipient_no_match_info;
    }
}
