/*
 * Implements the background image binding: a static table maps the background image id to index 1,
 * and a dirty flag guarded by the instance lock records whether a rebind is pending. Unlike the
 * other bindings here it keeps no view field, passing only the root and the caller's int up the
 * chain.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import pl.obsalix.poczta.R;

public final class ViewBackgroundImageBindingImpl extends ViewBackgroundImageBinding {

    /**
     * Holds a single mapping, at index 1. A new entry needs the next free index, 2.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backgroundImage, 1);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public ViewBackgroundImageBindingImpl(View root, int i) {
        super(root, i);

    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound here, so execution only marks the binding clean.
            mDirtyFlags = 0L;
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Setting the flag under the lock keeps it visible to the synchronized reads in hasPendingBindings()
            // and executeBindings().
            mDirtyFlags = 1L;
        }

        requestRebind();
    }

}
