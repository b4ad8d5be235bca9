/*
 * Link helpers: a pattern that captures a url's rid query value, opening a url in an outside app,
 * and HTML text whose links call back into the app. For example, in "?a=1&rid=ab#c" the captured
 * group is "ab".
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import timber.log.Timber
import java.util.regex.Pattern

/** The client's rid parameter of a link (the newsfeed analytics event carries it). */
@JvmField
val PATTERN_CLIENT_RID_IN_URL: Pattern = Pattern.compile("[?&]rid=([^&#]*)")

/** Opens a link outside the app, in the user's browser. */
fun openUrl(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the application
    // context.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No app handles the url, so the error is logged and nothing opens.
        Timber.e(e, "no browser for %s", url)
    }
}

/**
 * Shows HTML text with tappable links: a tapped link goes to onLinkClick with its address instead of
 * the default handling.
 */
fun setLinkedText(textView: TextView, html: String, onLinkClick: (String) -> Unit) {
    val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
    for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        // Each URLSpan is removed before its ClickableSpan is set over the same range, so only one
        // span reacts to a tap.
        text.removeSpan(span)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onLinkClick(span.url)
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.text = text
    // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
    textView.movementMethod = LinkMovementMethod.getInstance()
}
