/*
 * Singleton exit outcome whose code is the exit_matching_recipient string resource id; its message
 * stays null until it is set.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitMatchingRecipient extends ExitOutcome {
    public static final int code;
    public static final ExitMatchingRecipient INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitMatchingRecipient();
        code = R.string.exit_matching_recipient;
    }
}
