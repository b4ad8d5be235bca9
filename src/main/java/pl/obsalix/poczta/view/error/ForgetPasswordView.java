/*
 * Shows the forgotten-password caption from an HTML string resource with tappable links, and opens
 * the caption's first link on request.
 */
package pl.obsalix.poczta.view.error;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import app.util.LinksKt;

import app.databinding.ViewForgetPasswordBinding;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.view.MaxSizeAbleRelativeLayout;

public class ForgetPasswordView extends MaxSizeAbleRelativeLayout
{
    public final ViewForgetPasswordBinding binding = DataBindingUtil.inflate(
            LayoutInflater.from(getContext()),
            R.layout.view_forget_password,
            this, true);

    public ForgetPasswordView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Html.fromHtml turns the anchors in the resource into URLSpans, which getUrls later
        // reads; LinkMovementMethod makes those spans respond to taps.
        binding.captionText.setText(Html.fromHtml(getResources().getString(R.string.login_forget_password_text)));
        binding.captionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // opens the password recovery page: the first link of the caption
    public void openForgetPassword()
    {
        URLSpan[] links = binding.captionText.getUrls();
        // A caption with no link gives an empty array, and then nothing opens.
        if (links.length > 0) {
            LinksKt.openUrl(getContext(), links[0].getURL());
        }
    }
}
