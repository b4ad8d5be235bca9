package app.databinding;

import android.widget.ImageView;

import ab.ResponseHolder;

/**
 * Pairs an icon with its ResponseHolder. The third constructor argument is not stored.
 */
public final class IconHolder {

    public final ImageView iconImage;
    public final ResponseHolder viewModel;

    public IconHolder(ImageView iconImage,
               ResponseHolder viewModel,
               ImageView monochromeImage) {

        this.iconImage = iconImage;
        this.viewModel = viewModel;
    }
}
