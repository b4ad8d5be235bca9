/*
 * Declares the login screen's binding as final view references plus the nested settings-title
 * binding, with the data-binding base class given the root view. ActivityMainBindingImpl supplies
 * the rebinding hooks and passes its constructor arguments straight through to here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import pl.obsalix.poczta.view.error.ErrorView;
import pl.obsalix.poczta.view.error.ForgetPasswordView;
import pl.obsalix.poczta.view.login.LoginView;

/**
 * Exposes the login screen's views plus the nested LayoutSettingsTitleBinding, with every field fixed at
 * construction.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final ImageView logoImage;
    public final ErrorView errorView;

    public final ImageView splashImage;
    public final ForgetPasswordView forgetPasswordView;
    /**
     * loginOverlay is typed as a plain View, so only View methods are available on it without a
     * cast.
     */
    public final View loginOverlay;
    public final ProgressBar progressBar;

    public final LoginView loginView;

    public final RelativeLayout webContainer;

    /**
     * mainLayout and settingsView are the two view fields with no entry in
     * ActivityMainBindingImpl's sViewsWithIds.
     */
    public final RelativeLayout mainLayout;

    /**
     * A nested binding rather than a view: ActivityMainBindingImpl forwards
     * executePendingBindings, hasPendingBindings and invalidateAll to it.
     */
    public final LayoutSettingsTitleBinding toolbar;

    public final LinearLayout settingsView;
    public final CoordinatorLayout coordinator;

    public final ImageView featuresView;

    /**
     * Arguments are stored exactly as passed, with no null checks. Several parameters share a type
     * (ImageView three times, RelativeLayout twice), so reordering them still compiles but
     * silently swaps fields.
     */
    public ActivityMainBinding(View rootView,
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

        // This passes 1 where the other bindings here pass 0. It is the only one that also holds a
        // nested binding.
        super(rootView, 1);

        this.logoImage = logoImage;
        this.errorView = errorView;
        this.splashImage = splashImage;
        this.forgetPasswordView = forgetPasswordView;
        this.loginOverlay = loginOverlay;
        this.progressBar = progressBar;
        this.loginView = loginView;
        this.webContainer = webContainer;
        this.mainLayout = mainLayout;
        // The nested binding must be non-null, since ActivityMainBindingImpl calls it without
        // checks in all three of its hooks.
        this.toolbar = toolbar;
        this.settingsView = settingsView;
        this.coordinator = coordinator;
        this.featuresView = featuresView;
    }
}
