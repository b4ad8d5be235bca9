/*
 * Concrete binding for the login form, with no bound expressions: it forwards the views to
 * ViewLoginBinding and tracks pending work in one long of dirty flags. invalidateAll sets the flag
 * and asks the library for a rebind, hasPendingBindings reports whether the flag is nonzero, and
 * executeBindings clears it. Each of the three touches the flag under this instance's monitor. The
 * static table pairs layout view ids with slot indexes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.view.ValidableEditText;
import pl.obsalix.poczta.view.ValidablePasswordEditText;
import pl.obsalix.poczta.view.login.captcha.CaptchaView;

public final class ViewLoginBindingImpl extends ViewLoginBinding {

    /**
     * Keyed by R.id value with the slot index as the value, so a lookup by a view's id gives its
     * position; it is filled once, when the class loads.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        // This table has fourteen entries, at indexes 1 through 14. They must stay unique and
        // consecutive; the binding declares thirteen view fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.captchaDivider, 1);
        sViewsWithIds.put(R.id.termsDivider, 2);
        sViewsWithIds.put(R.id.emailError, 3);
        sViewsWithIds.put(R.id.helpText, 4);
        sViewsWithIds.put(R.id.forgotPassword, 5);
        sViewsWithIds.put(R.id.passwordDivider, 6);
        sViewsWithIds.put(R.id.loginLogo, 7);
        sViewsWithIds.put(R.id.emailField, 8);
        sViewsWithIds.put(R.id.passwordField, 9);
        sViewsWithIds.put(R.id.captchaView, 10);
        sViewsWithIds.put(R.id.submitButton, 11);
        sViewsWithIds.put(R.id.registerButton, 12);
        sViewsWithIds.put(R.id.termsText, 13);
        sViewsWithIds.put(R.id.privacyImage, 14);

    }

    // Dirty Flags
    public long mDirtyFlags;

    /**
     * Adds no state beyond mDirtyFlags, so construction is only the forward to the base.
     */
    public ViewLoginBindingImpl(View rootView,
                               TextView titleText,
                               CaptchaView captchaView,
                               View captchaDivider,
                               ValidableEditText emailField,
                               TextView emailError,
                               TextView passwordError,
                               View passwordDivider,
                               Button submitButton,
                               ValidablePasswordEditText passwordField,
                               Button cancelButton,
                               View termsDivider,
                               TextView termsText,
                               ImageView closeImage) {

        // Arguments are forwarded positionally. Keep this list in the same order as
        // ViewLoginBinding's constructor.
        super(rootView,
                titleText,
                captchaView,
                captchaDivider,
                emailField,
                emailError,
                passwordError,
                passwordDivider,
                submitButton,
                passwordField,
                cancelButton,
                termsDivider,
                termsText,
                closeImage);
    }

    /**
     * There is nothing to write into views, so executing the bindings only clears the flag;
     * afterwards hasPendingBindings returns false until invalidateAll runs again.
     */
    @Override
    public final void executeBindings() {
        // The reset happens under the same lock that hasPendingBindings() and invalidateAll() use on this instance.
        synchronized (this) {
            mDirtyFlags = 0L;
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending. The read is under the monitor, so a write made by
            // invalidateAll on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value is enough for hasPendingBindings() to report pending changes.
            mDirtyFlags = 1L;
        }

        // Called after the synchronized block, once the flag is already 1, so the rebind it
        // schedules finds pending work.
        requestRebind();
    }
}
