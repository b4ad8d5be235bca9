/*
 * Singleton exit outcome with the exit_removed string resource id as its code.
 */
package messages;

import pl.obsalix.poczta.R;

public final class ExitRemoved extends ExitOutcome {
    public static final int code;
    public static final ExitRemoved INSTANCE;

    public int getCode() {
        return code;
    }

    static {
        INSTANCE = new ExitRemoved();
        code = R.string.exit_removed;
    }
}
