/*
 * Implements the settings title binding with no bound expressions: its only state is a dirty flag
 * that invalidateAll sets and executeBindings clears, each under the instance lock, with
 * hasPendingBindings reading it the same way. ActivityMainBindingImpl drives it through these same
 * three calls.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obsalix.poczta.R;

public final class LayoutSettingsTitleBindingImpl extends LayoutSettingsTitleBinding {
    /**
     * Keys map to indexes 1 and 2, and these must stay unique. R.id.title is the app's id
     * "title" (the titleText), R.id.settingsIcon the icon.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.settingsIcon, 2);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public LayoutSettingsTitleBindingImpl(View rootView, ImageView iconImage, TextView titleText) {
        super(rootView, iconImage, titleText);
    }

    @Override
    public final void executeBindings() {
        // Clearing the flag is all the execution does, as no views are updated from data here.
        synchronized (this) {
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
            // Any nonzero value makes hasPendingBindings() return true until executeBindings() clears it.
            mDirtyFlags = 1L;
        }

        requestRebind();
    }

}
