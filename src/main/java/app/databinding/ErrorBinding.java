package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.h_2;

/**
 * Holds an image and a label for the error layout. It is the type LoginBinding nests as
 * errorBinding.
 */
public abstract class ErrorBinding extends h_2 {

    public final ImageView image;
    public final TextView label;

    public ErrorBinding(View rootView, ImageView image, TextView label) {
        super(rootView, 0);
        this.image = image;
        this.label = label;

    }
}
