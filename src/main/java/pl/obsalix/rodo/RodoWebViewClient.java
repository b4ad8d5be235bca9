/*
 * Drives the board's load cycle in RodoView. A finished page hides the progress indicator, then
 * colors and enables the accept button. Load failures open the activity's error dialog, and every
 * link the page navigates to is opened by an external app instead.
 */
package pl.obsalix.rodo;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

/**
 * Handles page loading of the rodo view.
 */
public final class RodoWebViewClient extends WebViewClient
{
    /**
     * RodoView owner.
     */
    public final RodoView view;

    public RodoWebViewClient(RodoView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        view.progressBarView.setVisibility(View.GONE);
        // acceptButtonColor is the resource id set by applyIntent, so it is resolved through
        // ContextCompat.getColor here.
        int color = view.acceptButtonColor;
        try
        {
            view.acceptButton.setBackgroundColor(ContextCompat.getColor(view.viewContext, color));
        }
        catch (IllegalArgumentException e)
        {
            Timber.e(e, "Invalid format of color. Please use R.color.name");
        }
        view.acceptButton.setEnabled(true);

        // acceptTimestamp records, in epoch milliseconds, when the accept button became usable.
        view.acceptTimestamp = System.currentTimeMillis();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        // Only the board page itself failing counts; the page's assets (e.g. a missing favicon) do not.
        if (request.isForMainFrame())
        {
            this.view.activity.showErrorDialog();
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only the board page itself failing counts; the page's assets (e.g. a missing favicon) do not.
        if (request.isForMainFrame())
        {
            this.view.activity.showErrorDialog();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        super.onReceivedSslError(view, handler, error);
        // Unlike the two checks above, any SSL error shows the dialog, including one raised for a
        // subresource. The super call keeps WebViewClient's default handling, which cancels the
        // load.
        this.view.activity.showErrorDialog();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        // Returning true stops the web view from loading the link itself. If no app can view the
        // URI, startActivity throws ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.viewContext.startActivity(i);
        return true;
    }
}
