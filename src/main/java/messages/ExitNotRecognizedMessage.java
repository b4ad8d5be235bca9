/*
 * Singleton exit outcome with the exit_not_recognized_message string resource id as its code. A
 * message set on INSTANCE is seen by every holder of it.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitNotRecognizedMessage extends ExitOutcome {
    public static final int code;
    public static final ExitNotRecognizedMessage INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitNotRecognizedMessage();
        code = R.string.exit_not_recognized_message;
    }
}
