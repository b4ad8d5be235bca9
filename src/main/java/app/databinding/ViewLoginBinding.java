/*
 * Declares the login form's view references as public final fields, so callers reach each view
 * directly without lookups. A concrete subclass supplies the views through the constructor and
 * implements the rebinding hooks. ViewDataBinding, from the Android data binding library, runs the
 * rebind scheduling around them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import pl.obsalix.poczta.view.ValidableEditText;
import pl.obsalix.poczta.view.ValidablePasswordEditText;
import pl.obsalix.poczta.view.login.captcha.CaptchaView;

/**
 * Holds the registration form's fields, error labels, dividers and buttons. All are fixed at
 * construction.
 */
public abstract class ViewLoginBinding extends ViewDataBinding {

    public final TextView titleText;
    public final CaptchaView captchaView;
    public final View captchaDivider;
    /**
     * Each input has its own error TextView, emailError and passwordError, kept apart from the
     * field itself.
     */
    public final ValidableEditText emailField;
    public final TextView emailError;
    public final TextView passwordError;
    public final View passwordDivider;
    /**
     * submitButton and cancelButton share a type, so swapping them in a call would still compile.
     */
    public final Button submitButton;
    public final ValidablePasswordEditText passwordField;
    public final Button cancelButton;
    public final View termsDivider;
    public final TextView termsText;

    /**
     * closeImage is the only ImageView parameter, so the compiler catches it being misplaced,
     * unlike the TextView, View and Button ones.
     */
    public final ImageView closeImage;

    /**
     * The first view parameter is named text and is stored as titleText. Many parameters share a
     * type (TextView, View, Button), so argument order must match the field order or views end up
     * swapped without any error.
     */
    public ViewLoginBinding(View rootView,
                           TextView text,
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

        // Passes 0, like the other bindings here that hold no nested binding.
        super(rootView, 0);

        // Every final field must be assigned exactly once here; Java rejects the constructor if
        // one is skipped.
        this.titleText = text;
        this.captchaView = captchaView;
        this.captchaDivider = captchaDivider;
        this.emailField = emailField;
        this.emailError = emailError;
        this.passwordError = passwordError;
        this.passwordDivider = passwordDivider;
        this.submitButton = submitButton;
        this.passwordField = passwordField;
        this.cancelButton = cancelButton;
        this.termsDivider = termsDivider;
        this.termsText = termsText;
        this.closeImage = closeImage;
    }
}
