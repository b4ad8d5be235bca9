/*
 * Implements the login screen binding's data-binding hooks. Static tables describe the layout: one
 * included settings-title layout and the ids of the other views, each given a slot index. The
 * instance has no bound expressions of its own, so rebinding comes down to clearing its dirty flag
 * and passing the same call on to the nested toolbar binding. Reads and writes of that flag hold
 * the instance's monitor.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.databinding.ViewDataBinding.IncludedLayouts;
import pl.obsalix.poczta.R;
import pl.obsalix.poczta.view.error.ErrorView;
import pl.obsalix.poczta.view.error.ForgetPasswordView;
import pl.obsalix.poczta.view.login.LoginView;

/**
 * Final, with every view field held by the base class, so this class adds only the static tables,
 * the dirty flag and the three overrides.
 */
public final class ActivityMainBindingImpl extends ActivityMainBinding {

    // Includes
    public static final IncludedLayouts sIncludes = new IncludedLayouts(13);

    // Views With Ids
    public static final SparseIntArray sViewsWithIds;

    static {
        // These three arrays must stay the same length. Each position describes one included
        // layout.
        String[] layouts = {"layout_settings_title"};
        int[] indexes = {2};
        int[] layoutIds = {R.layout.layout_settings_title};
        // The settings title layout is included into view 1
        ((String[][]) sIncludes.layouts)[1] = layouts;
        ((int[][]) sIncludes.indexes)[1] = indexes;
        ((int[][]) sIncludes.layoutIds)[1] = layoutIds;

        // Values continue at 3, after slot 1 (the include's host) and index 2 (the included
        // layout). Keep them unique and consecutive when adding views.
        sViewsWithIds = new SparseIntArray();
        // Slots 0 through 12 make 13 in all, the same count passed to IncludedLayouts above.
        sViewsWithIds.put(R.id.logoImage, 3);
        sViewsWithIds.put(R.id.webContainer, 4);
        sViewsWithIds.put(R.id.featuresView, 5);

        sViewsWithIds.put(R.id.splashImage, 6);
        sViewsWithIds.put(R.id.loginView, 7);

        sViewsWithIds.put(R.id.errorView, 8);
        sViewsWithIds.put(R.id.forgetPasswordView, 9);

        sViewsWithIds.put(R.id.progressBar, 10);
        sViewsWithIds.put(R.id.loginOverlay, 11);
        sViewsWithIds.put(R.id.coordinator, 12);
    }

    // Dirty Flags
    public long mDirtyFlags;

    /**
     * Passes every argument to the base unchanged and in the same order; the caller must already
     * have located each view.
     */
    public ActivityMainBindingImpl(View rootView,
                            ImageView logoImage,
                            ErrorView errorView,
                            ImageView splashImage,
                            ForgetPasswordView forgetPasswordView,
                            View loginOverlay,
                            ProgressBar progressBar,
                            LoginView loginView,
                            RelativeLayout webContainer,
                            RelativeLayout mainLayout,
                            LayoutSettingsTitleBinding toolbar,
                            LinearLayout settingsView,
                            CoordinatorLayout coordinator,
                            ImageView featuresView) {

        super(rootView,
                logoImage,
                errorView,
                splashImage,
                forgetPasswordView,
                loginOverlay,
                progressBar,
                loginView,
                webContainer,
                mainLayout,
                toolbar,
                settingsView,
                coordinator,
                featuresView);
    }

    @Override
    public final void executeBindings() {
        // Flags are cleared under the lock before the nested binding is handled. The nested call
        // runs outside the lock, so it never holds both monitors at once.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // The toolbar runs its own pending work every time, even when this binding's flag was
        // already zero.
        toolbar.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reports true if either this binding's flags are nonzero or the nested toolbar
        // reports true. Only the own-flag read is locked.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Asked only after the lock is released, so this binding's monitor is never held while the
        // toolbar takes its own.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Stores 2, where the single-layout bindings store 1. hasPendingBindings() only tests for nonzero, so
            // either value reads as pending.
            mDirtyFlags = 2;
        }
        // The nested binding is marked before requestRebind() runs on this one.
        toolbar.invalidateAll();
        // requestRebind() schedules a rebind of this root, whose executeBindings() then clears the
        // flag and runs the toolbar's work.
        requestRebind();
    }
}
