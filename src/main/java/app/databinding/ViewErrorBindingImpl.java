/*
 * Implements the error binding with no bound expressions: four ids are mapped to indexes 1 through
 * 4, and a dirty flag held under the instance lock is set by invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.obsalix.poczta.R;

public final class ViewErrorBindingImpl extends ViewErrorBinding {

    /**
     * Indexes run 1 through 4.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // LayoutSettingsTitleBindingImpl also maps R.id.title to index 1; the tables are separate
        // static fields, so one id may carry a different index in each.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.errorTitle, 2);
        sViewsWithIds.put(R.id.errorRetryButton, 3);
        sViewsWithIds.put(R.id.errorSettingsButton, 4);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public ViewErrorBindingImpl(View rootView,
                             TextView titleText,
                             Button positiveButton,
                             TextView messageText,
                             Button negativeButton) {

        super(rootView,
                titleText,
                positiveButton,
                messageText,
                negativeButton);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clears the flag only; no views are updated from data.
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
            // Any write to mDirtyFlags should hold this lock, as the reads in hasPendingBindings() do.
            mDirtyFlags = 1;
        }

        requestRebind();
    }
}
