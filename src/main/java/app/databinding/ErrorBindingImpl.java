package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gemius.sdk.R;

public final class ErrorBindingImpl extends ErrorBinding {
    /**
     * Keys map to indexes 1 and 2, and these must stay unique. R.id.title resolves through the
     * imported R class, not an app-local one.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(2131361944, 2);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public ErrorBindingImpl(View rootView, ImageView image, TextView label) {
        super(rootView, image, label);
    }

    @Override
    public final void N() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean T() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void V() {
        synchronized (this) {
            // Any nonzero value makes T() return true until N() clears it.
            mDirtyFlags = 1L;
        }

        Z();
    }

}
