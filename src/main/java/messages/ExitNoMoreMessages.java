/*
 * Singleton exit outcome that reports the exit_no_more_messages string resource id as its code.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitNoMoreMessages extends ExitOutcome {
    public static final int code;
    public static final ExitNoMoreMessages INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitNoMoreMessages();
        code = R.string.exit_no_more_messages;
    }
}
