package channels;

import id.b_2;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicStateHolder extends b_2 {
    /**
     * Must stay volatile and keep this name, or newUpdater throws when the class loads.
     */
    private volatile Object _state;
    public static final AtomicReferenceFieldUpdater STATE_UPDATER;

    static {
        // the updater looks the field up by its name
        STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicStateHolder.class,
            Object.class, "_state");
    }
}
