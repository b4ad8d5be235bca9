/*
 * Declares the forgot-password binding's two final view references, set once after the base
 * constructor gets the root and a zero; its Impl passes both through unchanged.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one button and its caption, stored by reference without checks.
 */
public abstract class ViewForgetPasswordBinding extends ViewDataBinding {

    public final Button primaryButton;
    public final TextView captionText;

    public ViewForgetPasswordBinding(View rootView, Button primaryButton, TextView captionText) {
        super(rootView, 0);

        this.primaryButton = primaryButton;
        this.captionText = captionText;

    }
}
