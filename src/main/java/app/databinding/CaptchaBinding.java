/*
 * Holds three final view references handed in by the caller; unlike FieldEmailBinding and
 * FieldPasswordBinding, it inflates nothing and looks up no ids itself.
 */
package app.databinding;

import android.widget.ImageView;

import pl.obsalix.poczta.view.ValidableEditText;

/**
 * The views of the captcha layout: its picture, answer field and reload icon.
 */
public final class CaptchaBinding {

    public final ImageView captchaImage;
    public final ValidableEditText captchaText;
    public final ImageView captchaReload;

    public CaptchaBinding(ImageView captchaImage,
               ValidableEditText captchaText,
               ImageView captchaReload) {

        this.captchaImage = captchaImage;
        this.captchaText = captchaText;
        this.captchaReload = captchaReload;
    }
}
