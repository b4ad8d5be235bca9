package pl.obsalix.poczta.view.error;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.c_2;

import app.databinding.ButtonBinding;

import pl.obsalix.poczta.view.MaxSizeAbleRelativeLayout;

public class ForgetPasswordView extends MaxSizeAbleRelativeLayout
{
    public final ButtonBinding binding = (ButtonBinding) c_2.c(
            2131558564,
            LayoutInflater.from(getContext()),
            this);

    public ForgetPasswordView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        binding.captionText.setText(Html.fromHtml(getResources().getString(2131886223)));
        // Without this movement method, links in the HTML caption are drawn but do not respond to
        // taps.
        binding.captionText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
