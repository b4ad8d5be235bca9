package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import binding.LayoutIncludes;
import pl.obsalix.poczta.view.error.ErrorView;
import pl.obsalix.poczta.view.error.ForgetPasswordView;
import pl.obsalix.poczta.view.login.LoginView;

public final class LoginBindingImpl extends LoginBinding {

    // Includes
    public static final LayoutIncludes sIncludes = new LayoutIncludes();

    // Views With Ids
    public static final SparseIntArray sViewsWithIds;

    static {
        // These three arrays must stay the same length. Each position describes one included
        // layout.
        String[] layouts = {"layout_settings_title"};
        int[] indexes = {2};
        int[] layoutIds = {2131558468};
        // The settings title layout is included into view 1
        ((String[][]) sIncludes.layouts)[1] = layouts;
        ((int[][]) sIncludes.indexes)[1] = indexes;
        ((int[][]) sIncludes.layoutIds)[1] = layoutIds;

        // Values continue at 3, after slot 1 (the include's host) and index 2 (the included
        // layout). Keep them unique and consecutive when adding views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131361892, 3);
        sViewsWithIds.put(2131362240, 4);
        sViewsWithIds.put(2131362326, 5);

        sViewsWithIds.put(2131362022, 6);
        sViewsWithIds.put(2131362103, 7);

        sViewsWithIds.put(2131362016, 8);
        sViewsWithIds.put(2131362040, 9);

        sViewsWithIds.put(2131362099, 10);
        sViewsWithIds.put(2131362056, 11);
        sViewsWithIds.put(2131362317, 12);
    }

    // Dirty Flags
    public long mDirtyFlags;

    public LoginBindingImpl(View rootView,
                            ImageView logoImage,
                            ErrorView errorView,
                            ImageView backImage,
                            ForgetPasswordView forgetPasswordView,
                            View divider,
                            ProgressBar progressBar,
                            LoginView loginView,
                            RelativeLayout layoutTop,
                            RelativeLayout layoutBottom,
                            ErrorBinding errorBinding,
                            LinearLayout settingsLayout,
                            CoordinatorLayout coordinatorLayout,
                            ImageView closeImage) {

        super(rootView,
                logoImage,
                errorView,
                backImage,
                forgetPasswordView,
                divider,
                progressBar,
                loginView,
                layoutTop,
                layoutBottom,
                errorBinding,
                settingsLayout,
                coordinatorLayout,
                closeImage);
    }

    @Override
    public final void N() {
        // Flags are cleared under the lock before the nested binding is handled. The nested call
        // runs outside the lock, so it never holds both monitors at once.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        errorBinding.Q();
    }

    @Override
    public final boolean T() {
        // Reports true if either this binding's flags are nonzero or the nested errorBinding
        // reports true. Only the own-flag read is locked.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (errorBinding.T()) {
            return true;
        }
        return false;
    }

    @Override
    public final void V() {
        synchronized (this) {
            // Stores 2, where the single-layout bindings store 1. T() only tests for nonzero, so
            // either value reads as pending.
            mDirtyFlags = 2;
        }
        // The nested binding is marked before Z() runs on this one.
        errorBinding.V();
        Z();
    }
}
