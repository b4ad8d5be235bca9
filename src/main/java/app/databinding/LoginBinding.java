package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.h_2;

import pl.obsalix.poczta.view.error.ErrorView;
import pl.obsalix.poczta.view.error.ForgetPasswordView;
import pl.obsalix.poczta.view.login.LoginView;

/**
 * Exposes the login screen's views plus the nested ErrorBinding, with every field fixed at
 * construction.
 */
public abstract class LoginBinding extends h_2 {

    public final ImageView logoImage;
    public final ErrorView errorView;

    public final ImageView backImage;
    public final ForgetPasswordView forgetPasswordView;
    public final View divider;
    public final ProgressBar progressBar;

    public final LoginView loginView;

    public final RelativeLayout layoutTop;

    public final RelativeLayout layoutBottom;

    public final ErrorBinding errorBinding;

    public final LinearLayout settingsLayout;
    public final CoordinatorLayout coordinatorLayout;

    public final ImageView closeImage;

    /**
     * Arguments are stored exactly as passed, with no null checks. Several parameters share a type
     * (ImageView three times, RelativeLayout twice), so reordering them still compiles but
     * silently swaps fields.
     */
    public LoginBinding(View rootView,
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

        // This passes 1 where the other bindings here pass 0. It is the only one that also holds a
        // nested binding.
        super(rootView, 1);

        this.logoImage = logoImage;
        this.errorView = errorView;
        this.backImage = backImage;
        this.forgetPasswordView = forgetPasswordView;
        this.divider = divider;
        this.progressBar = progressBar;
        this.loginView = loginView;
        this.layoutTop = layoutTop;
        this.layoutBottom = layoutBottom;
        this.errorBinding = errorBinding;
        this.settingsLayout = settingsLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.closeImage = closeImage;
    }
}
