/*
 * Declares the abstract binding for the settings title: two final view fields set once, and a zero
 * passed to the data-binding base, as every binding here except ActivityMainBinding does.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds an image and a label for the settings title layout. It is the type ActivityMainBinding nests as
 * toolbar.
 */
public abstract class LayoutSettingsTitleBinding extends ViewDataBinding {

    public final ImageView iconImage;
    public final TextView titleText;

    public LayoutSettingsTitleBinding(View rootView, ImageView iconImage, TextView titleText) {
        super(rootView, 0);
        this.iconImage = iconImage;
        this.titleText = titleText;

    }
}
