/*
 * Implements the forgot-password binding without bound expressions: a static table maps its text
 * and button ids, and the dirty flag is set by invalidateAll, cleared by executeBindings and read
 * by hasPendingBindings, each while holding the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.obsalix.poczta.R;

public final class ViewForgetPasswordBindingImpl extends ViewForgetPasswordBinding {

    /**
     * Two entries, at indexes 1 and 2. New entries must take an unused index.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.forgetPasswordText, 1);
        sViewsWithIds.put(R.id.forgetPasswordButton, 2);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public ViewForgetPasswordBindingImpl(View rootView, Button primaryButton, TextView captionText) {
        // Both views go to the base in the order given, button first.
        super(rootView, primaryButton, captionText);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole execution, leaving hasPendingBindings false until the
            // next invalidateAll.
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
            // requestRebind() runs after the flag is set, so the binding already reads as pending when it
            // starts.
            mDirtyFlags = 1L;
        }

        requestRebind();
    }
}
