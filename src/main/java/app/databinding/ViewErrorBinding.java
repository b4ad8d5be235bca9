/*
 * Declares the error dialog's binding as four final references, set once after the base
 * constructor receives the root with a zero. ViewErrorBindingImpl passes its own constructor
 * arguments through in the same order.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds a dialog's title, message and two buttons.
 */
public abstract class ViewErrorBinding extends ViewDataBinding {

    public final TextView titleText;
    public final Button positiveButton;

    public final TextView messageText;
    public final Button negativeButton;

    /**
     * TextView and Button parameters alternate, so swapping two of the same type still compiles.
     */
    public ViewErrorBinding(View rootView, TextView titleText, Button positiveButton, TextView messageText, Button negativeButton) {
        super(rootView, 0);

        this.titleText = titleText;
        this.positiveButton = positiveButton;
        this.messageText = messageText;
        this.negativeButton = negativeButton;
    }
}
