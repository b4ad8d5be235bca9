/*
 * Singleton exit outcome whose getCode returns the exit_no_more_new_messages string resource id,
 * read from the static field.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitNoMoreNewMessages extends ExitOutcome {
    public static final int code;
    public static final ExitNoMoreNewMessages INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitNoMoreNewMessages();
        code = R.string.exit_no_more_new_messages;
    }
}
