/*
 * Singleton exit outcome with the exit_sent string resource id as its code.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitSent extends ExitOutcome {
    public static final int code;
    public static final ExitSent INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitSent();
        code = R.string.exit_sent;
    }
}
