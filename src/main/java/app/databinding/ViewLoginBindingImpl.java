package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obsalix.poczta.view.ValidableEditText;
import pl.obsalix.poczta.view.ValidablePasswordEditText;
import pl.obsalix.poczta.view.login.captcha.CaptchaView;

public final class ViewLoginBindingImpl extends ViewLoginBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        // This table has fourteen entries, at indexes 1 through 14. They must stay unique and
        // consecutive; the binding declares thirteen view fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131361989, 1);
        sViewsWithIds.put(2131362262, 2);
        sViewsWithIds.put(2131362015, 3);
        sViewsWithIds.put(2131361906, 4);
        sViewsWithIds.put(2131362039, 5);
        sViewsWithIds.put(2131362055, 6);
        sViewsWithIds.put(2131362102, 7);
        sViewsWithIds.put(2131362007, 8);
        sViewsWithIds.put(2131362221, 9);
        sViewsWithIds.put(2131361923, 10);
        sViewsWithIds.put(2131362101, 11);
        sViewsWithIds.put(2131362261, 12);
        sViewsWithIds.put(2131362264, 13);
        sViewsWithIds.put(2131362265, 14);

    }

    // Dirty Flags
    public long mDirtyFlags;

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

        requestRebind();
    }
}
